/*
 * Records one mapper call found in Java code: the calling method and location, an API kind label,
 * the resolved statement id, the argument expression, parameter bindings, path constraints at the
 * call site, a confidence and an optional composition of the id. Resolution results are wrapped in
 * Outcome, so a call whose statement or bindings could not be worked out can still be represented.
 * Every other argument must be non-null.
 */
package tgen.domain.sqlmap;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ExprNode;
import tgen.domain.branch.ComposedValue;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.PathConstraint;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * Java 호출부에서 추출한 SQL 매퍼 호출 한 건.
 * apiKind 는 비어 있을 수 없고, callSiteConstraints 는 불변 복사본으로 보관한다.
 */
public record StatementCall(
        MethodRef caller,
        SourceLocation location,
        String apiKind,
        Outcome<StatementId> statement,
        Optional<ExprNode> argument,
        Outcome<List<ParameterBinding>> bindings,
        List<PathConstraint> callSiteConstraints,
        Confidence confidence,
        Optional<ComposedValue> idComposition) {

    /**
     * Written as a full canonical constructor, so every field must be assigned explicitly at the
     * end; a newly added component needs both a check and an assignment here.
     */
    public StatementCall(MethodRef caller, SourceLocation location,
                         String apiKind,
                         Outcome<StatementId> statement, Optional<ExprNode> argument,
                         Outcome<List<ParameterBinding>> bindings,
                         List<PathConstraint> callSiteConstraints,
                         Confidence confidence, Optional<ComposedValue> idComposition) {
        if (caller == null) {
            throw new IllegalArgumentException("caller 는 null 일 수 없다");
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        // An empty label "" is rejected just like null, so every call carries a non-empty apiKind.
        if (apiKind == null || apiKind.isEmpty()) {
            throw new IllegalArgumentException("apiKind 는 비어 있을 수 없다");
        }
        if (statement == null) {
            throw new IllegalArgumentException("statement 는 null 일 수 없다");
        }
        if (argument == null) {
            throw new IllegalArgumentException("argument 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (bindings == null) {
            throw new IllegalArgumentException("bindings 는 null 일 수 없다");
        }
        if (callSiteConstraints == null) {
            throw new IllegalArgumentException("callSiteConstraints 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (PathConstraint constraint : callSiteConstraints) {
            if (constraint == null) {
                throw new IllegalArgumentException("callSiteConstraints 에 null 원소가 있다");
            }
        }
        if (confidence == null) {
            throw new IllegalArgumentException("confidence 는 null 일 수 없다");
        }
        if (idComposition == null) {
            throw new IllegalArgumentException("idComposition 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // Only callSiteConstraints is copied to an unmodifiable list; the other components,
        // including the Outcome holding the bindings, are stored as passed.
        callSiteConstraints = List.copyOf(callSiteConstraints);
        this.caller = caller;
        this.location = location;
        this.apiKind = apiKind;
        this.statement = statement;
        this.argument = argument;
        this.bindings = bindings;
        this.callSiteConstraints = callSiteConstraints;
        this.confidence = confidence;
        this.idComposition = idComposition;
    }
}
