/*
 * Describes a web entry point: the handler method, its entry kind, the path template as an
 * Outcome, an optional HTTP method, a Versioned origin string, request bindings and source
 * location. The compact constructor rejects nulls with IllegalArgumentException and keeps an
 * unmodifiable copy of the bindings. urlResolved reports whether the path template was determined.
 */
package tgen.domain.web;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;
import tgen.domain.framework.Versioned;

/**
 * 웹 진입점.
 * pathTemplate 은 모르면 Outcome 의 비-Ok, method 는 없으면 Optional.empty(),
 * bindings 는 불변 복사본으로 보관한다.
 */
public record WebEntryPoint(
        MethodRef handler,
        EntryKind kind,
        Outcome<String> pathTemplate,
        Optional<HttpMethod> method,
        Versioned<String> origin,
        List<RequestBinding> bindings,
        SourceLocation location) {

    public WebEntryPoint {
        if (handler == null) {
            throw new IllegalArgumentException("handler 는 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (pathTemplate == null) {
            throw new IllegalArgumentException("pathTemplate 은 null 일 수 없다(모르면 Outcome 의 비-Ok)");
        }
        if (method == null) {
            throw new IllegalArgumentException("method 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (origin == null) {
            throw new IllegalArgumentException("origin 은 null 일 수 없다");
        }
        if (bindings == null) {
            throw new IllegalArgumentException("bindings 는 null 일 수 없다(없으면 빈 목록)");
        }
        // A null binding fails here with a message, rather than as a NullPointerException in
        // List.copyOf.
        for (RequestBinding binding : bindings) {
            if (binding == null) {
                throw new IllegalArgumentException("bindings 에 null 원소가 있다");
            }
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        bindings = List.copyOf(bindings);
    }

    /** URL 이 결정되었는지 여부 — pathTemplate 이 Ok 인지. */
    public boolean urlResolved() {
        // Delegates to the Outcome, so an entry with an unknown path template reports false.
        return pathTemplate.isOk();
    }
}
