/*
 * Kinds a SqlStatement can carry, with UNKNOWN as a distinct constant.
 */
package tgen.domain.sqlmap;

/** 매퍼 문의 종류. */
public enum StatementKind {
    SELECT, INSERT, UPDATE, DELETE, PROCEDURE, STATEMENT, UNKNOWN
}
