/*
 * Enumerates the routes for creating a receiver; InstantiationSpec rejects NULL_FALLBACK unless a
 * fallback reason is attached.
 */
package tgen.domain.plan;

/**
 * 타입 인스턴스화 경로 종류.
 */
public enum InstantiationKind {
    DEFAULT_CONSTRUCTOR,
    CONSTRUCTOR_WITH_ARGS,
    KNOWN_IMPLEMENTATION,
    DISCOVERED_SUBCLASS,
    ANONYMOUS_SUBCLASS,
    STATIC_FACTORY,
    ENUM_FIRST_CONSTANT,
    INNER_VIA_OUTER,
    FRAMEWORK_MOCK,
    CONTEXT_BEAN,
    NULL_FALLBACK
}
