/*
 * Fixed set of roles; a classified component takes exactly one of these values.
 */
package tgen.domain.framework;

/** 스테레오타입으로 분류된 역할. */
public enum ComponentRole {
    CONTROLLER, SERVICE, DAO, MAPPER_INTERFACE, CONFIGURATION, VALUE_OBJECT, PLAIN
}
