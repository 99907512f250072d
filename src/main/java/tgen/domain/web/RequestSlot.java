/*
 * Request locations that a RequestBinding slot can name.
 */
package tgen.domain.web;

/** RequestBinding 이 채우는 요청 위치. */
public enum RequestSlot {
    QUERY_OR_FORM_PARAM, PATH_VARIABLE, HEADER, COOKIE, BODY_PROPERTY, SESSION_ATTRIBUTE
}
