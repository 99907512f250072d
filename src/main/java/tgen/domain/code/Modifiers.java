/*
 * Bundles a visibility with independent boolean modifier flags. Only visibility is checked, so any
 * combination of flags is accepted. isStaticFinal is the check FieldModel uses to allow a constant
 * value.
 */
package tgen.domain.code;

/**
 * modifier 집합 — 가시성과 각 modifier 플래그. 플래그 간 불변식은 두지 않는다.
 */
public record Modifiers(Visibility visibility,
                        boolean isStatic,
                        boolean isFinal,
                        boolean isAbstract,
                        boolean isNative,
                        boolean isSynchronized,
                        boolean isStrictfp,
                        boolean isDefault) {

    public Modifiers {
        if (visibility == null) throw new IllegalArgumentException("visibility 는 null 일 수 없다");
    }

    /**
     * {@code static final}인지 판정한다.
     *
     * @return {@code static}과 {@code final}이 모두 켜져 있으면 true
     */
    public boolean isStaticFinal() { return isStatic && isFinal; }
}
