/*
 * Represents a Java wildcard type argument and renders it back to source text. The constructor
 * ties the kind to the bound: UNBOUNDED never carries a bound, and EXTENDS or SUPER always does.
 * asWritten relies on that pairing, and accept sends the value to the visitor's wildcard case.
 */
package tgen.domain.code;

import java.util.Optional;

/** 와일드카드 */
public record WildcardTypeRef(BoundKind boundKind, Optional<TypeRef> bound)
                                      implements TypeRef {

    public WildcardTypeRef {
        if (boundKind == null) {
            throw new IllegalArgumentException("boundKind 는 null 일 수 없다");
        }
        if (bound == null) {
            throw new IllegalArgumentException(
                    "bound 는 null 일 수 없다(경계가 없으면 Optional.empty())");
        }
        if (boundKind == BoundKind.UNBOUNDED && bound.isPresent()) {
            throw new IllegalArgumentException("UNBOUNDED 와일드카드는 bound 를 가질 수 없다");
        }
        if (boundKind != BoundKind.UNBOUNDED && bound.isEmpty()) {
            throw new IllegalArgumentException(
                    "EXTENDS·SUPER 와일드카드는 bound 가 있어야 한다: " + boundKind);
        }
    }

    @Override
    public String asWritten() {
        return switch (boundKind) {
        case UNBOUNDED -> "?";
        // orElseThrow cannot fail here because the constructor rejects EXTENDS and SUPER with an
        // empty bound; e.g. an EXTENDS bound whose asWritten is "Number" yields "? extends
        // Number".
        case EXTENDS -> "? extends " + bound.orElseThrow().asWritten();
        case SUPER -> "? super " + bound.orElseThrow().asWritten();
        };
    }

    @Override
    public <R> R accept(TypeRefVisitor<R> visitor) {
        return visitor.visitWildcard(this);
    }
}
