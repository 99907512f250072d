/*
 * Database kinds, with OTHER covering anything not listed; FrameworkProfile carries one.
 */
package tgen.domain.framework;

/** DB 종류. */
public enum DbType {
    ORACLE, MYSQL, MSSQL, POSTGRESQL, MARIADB, DB2, INFORMIX, OTHER
}
