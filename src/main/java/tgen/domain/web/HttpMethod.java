/*
 * Standard HTTP request methods; mayHaveBody is true for POST, PUT, PATCH and DELETE, and
 * patchFamily is true only for PATCH.
 */
package tgen.domain.web;

/** HTTP 요청 메서드. */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE;

    /** PATCH 인지 여부. */
    public boolean patchFamily() {
        return this == PATCH;
    }

    /** 요청 본문을 가질 수 있는 메서드(POST/PUT/PATCH/DELETE). */
    public boolean mayHaveBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE;
    }
}
