/*
 * Holds one mapper statement: its id, kind, parameter type outcome, optional parameter map
 * reference, SqlNode body, referenced property names and source location. The compact constructor
 * rejects any null argument with IllegalArgumentException, so callers pass Optional.empty() and
 * empty lists for absent values instead.
 */
package tgen.domain.sqlmap;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 매퍼 한 문(statement).
 * referencedProperties 는 null 원소를 거부하고 불변 복사본으로 보관한다.
 */
public record SqlStatement(
        StatementId id,
        StatementKind kind,
        Outcome<TypeRef> parameterType,
        Optional<String> parameterMapRef,
        SqlNode body,
        List<String> referencedProperties,
        SourceLocation location) {

    public SqlStatement {
        if (id == null) {
            throw new IllegalArgumentException("id 는 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (parameterType == null) {
            throw new IllegalArgumentException("parameterType 은 null 일 수 없다");
        }
        if (parameterMapRef == null) {
            throw new IllegalArgumentException("parameterMapRef 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다");
        }
        if (referencedProperties == null) {
            throw new IllegalArgumentException("referencedProperties 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Checked before copying so that a null property name fails with this
        // IllegalArgumentException, not with the NullPointerException List.copyOf would throw.
        for (String property : referencedProperties) {
            if (property == null) {
                throw new IllegalArgumentException("referencedProperties 에 null 원소가 있다");
            }
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        // Reassigning the parameter in a compact constructor makes the record field hold this
        // unmodifiable copy.
        referencedProperties = List.copyOf(referencedProperties);
    }
}
