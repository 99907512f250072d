/*
 * Supplies a fixed catalog of DbProfile implementations, one per DbType, holding each dialect's
 * driver classes, JDBC URL template, URL prefixes, product-name patterns, aliases and driver jar
 * name hints as plain strings. Base gives every list-valued property an empty default, so each
 * dialect overrides only the lists it has; defaultDriverClass, urlTemplate and type have no
 * default and every dialect implements them. standard() builds fresh instances on each call and
 * returns them in an unmodifiable list of fixed order with OTHER last.
 */
package tgen.algo.framework;

import java.util.List;
import java.util.Optional;

import tgen.domain.framework.DbType;

/**
 * 하드코딩된 표준 {@link DbProfile} 카탈로그.
 */
public final class StandardDbProfiles {

    /**
     * Private constructor: the class is only reached through the static standard() catalog.
     */
    private StandardDbProfiles() {}

    /** 표준 방언 전체 목록(ORACLE/MYSQL/MSSQL/POSTGRESQL/MARIADB/DB2/INFORMIX + OTHER). */
    public static List<DbProfile> standard() {
        // Order is fixed, so a caller scanning the list always meets MySQL before MariaDB and
        // OTHER last.
        return List.of(
                new Oracle(),
                new MySql(),
                new MsSql(),
                new PostgreSql(),
                new MariaDb(),
                new Db2(),
                new Informix(),
                new Other());
    }

    /** 구현 공통 기본값(빈 목록). 각 방언은 자신 고유값만 재정의한다. */
    private abstract static class Base implements DbProfile {
        /**
         * Returning List.of() rather than null lets callers iterate any profile's lists without
         * null checks.
         */
        @Override
        public List<String> aliases() {
            return List.of();
        }

        @Override
        public List<String> legacyDriverClasses() {
            return List.of();
        }

        @Override
        public List<String> urlPrefixes() {
            return List.of();
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of();
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of();
        }
    }

    /** Oracle — Thin 드라이버, {@code ora} 별칭. */
    static final class Oracle extends Base {
        @Override
        public DbType type() {
            return DbType.ORACLE;
        }

        @Override
        public List<String> aliases() {
            return List.of("ora");
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("oracle.jdbc.OracleDriver");
        }

        @Override
        public List<String> legacyDriverClasses() {
            // Older package name of the Oracle driver class, kept apart from the default one.
            return List.of("oracle.jdbc.driver.OracleDriver");
        }

        @Override
        public Optional<String> urlTemplate() {
            // Angle-bracket placeholders mark the parts to fill in; TestDataSourcePlan refuses any
            // url still holding '<' or '>', so this template has to be filled before it goes
            // there.
            return Optional.of("jdbc:oracle:thin:@//<host>:<port>/<service>");
        }

        @Override
        public List<String> urlPrefixes() {
            // Ending at the colon lets the prefix cover any jdbc:oracle: subprotocol, thin
            // included.
            return List.of("jdbc:oracle:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("Oracle");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("ojdbc");
        }
    }

    /** MySQL — {@code com.mysql.cj.jdbc.Driver}, 구버전 드라이버 클래스 수용. */
    static final class MySql extends Base {
        @Override
        public DbType type() {
            return DbType.MYSQL;
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("com.mysql.cj.jdbc.Driver");
        }

        @Override
        public List<String> legacyDriverClasses() {
            // Two older MySQL driver class names besides the default one.
            return List.of("com.mysql.jdbc.Driver", "org.gjt.mm.mysql.Driver");
        }

        @Override
        public Optional<String> urlTemplate() {
            return Optional.of("jdbc:mysql://<host>:<port>/<database>");
        }

        @Override
        public List<String> urlPrefixes() {
            // Does not cover MariaDB URLs, which carry their own jdbc:mariadb: prefix in MariaDb.
            return List.of("jdbc:mysql:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("MySQL");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("mysql-connector");
        }
    }

    /** SQL Server — MS 드라이버 + jtds, 별칭. */
    static final class MsSql extends Base {
        @Override
        public DbType type() {
            return DbType.MSSQL;
        }

        @Override
        public List<String> aliases() {
            // Several spellings of SQL Server, with hyphen, underscore or none.
            return List.of("sqlserver", "sql-server", "sql_server", "ms-sql");
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        }

        @Override
        public List<String> legacyDriverClasses() {
            // Lists the jTDS driver under MSSQL, alongside the older Microsoft driver class.
            return List.of("com.microsoft.jdbc.sqlserver.SQLServerDriver", "net.sourceforge.jtds.jdbc.Driver");
        }

        @Override
        public Optional<String> urlTemplate() {
            // Uses ';databaseName=' rather than a path segment, unlike the other templates in the
            // catalog.
            return Optional.of("jdbc:sqlserver://<host>:<port>;databaseName=<database>");
        }

        @Override
        public List<String> urlPrefixes() {
            // Three URL forms: current Microsoft, older Microsoft and jTDS.
            return List.of("jdbc:sqlserver:", "jdbc:microsoft:sqlserver:", "jdbc:jtds:sqlserver:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("SQL Server");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("mssql-jdbc", "sqljdbc", "jtds");
        }
    }

    /** PostgreSQL — {@code org.postgresql.Driver}. */
    static final class PostgreSql extends Base {
        @Override
        public DbType type() {
            return DbType.POSTGRESQL;
        }

        @Override
        public List<String> aliases() {
            return List.of("postgres", "pgsql", "pg");
        }

        /**
         * PostgreSQL has no legacy driver classes, so the empty Base list applies.
         */
        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("org.postgresql.Driver");
        }

        @Override
        public Optional<String> urlTemplate() {
            return Optional.of("jdbc:postgresql://<host>:<port>/<database>");
        }

        @Override
        public List<String> urlPrefixes() {
            return List.of("jdbc:postgresql:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("PostgreSQL");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("postgresql");
        }
    }

    /** MariaDB — 전용 드라이버 {@code org.mariadb.jdbc.Driver}. */
    static final class MariaDb extends Base {
        @Override
        public DbType type() {
            return DbType.MARIADB;
        }

        @Override
        public List<String> aliases() {
            // MariaDB also has no legacy driver list; its default driver class differs from
            // MySQL's.
            return List.of("maria");
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("org.mariadb.jdbc.Driver");
        }

        @Override
        public Optional<String> urlTemplate() {
            return Optional.of("jdbc:mariadb://<host>:<port>/<database>");
        }

        @Override
        public List<String> urlPrefixes() {
            return List.of("jdbc:mariadb:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("MariaDB");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("mariadb-java-client");
        }
    }

    /**
     * Db2 — IBM Data Server. 드라이버 클래스는 문자열로만 지정한다.
     */
    static final class Db2 extends Base {
        @Override
        public DbType type() {
            return DbType.DB2;
        }

        @Override
        public List<String> aliases() {
            return List.of("ibmdb2", "db2luw", "db2zos", "db2i");
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("com.ibm.db2.jcc.DB2Driver");
        }

        @Override
        public List<String> legacyDriverClasses() {
            // Older Db2 app and net driver classes whose package starts with upper-case COM; class
            // names are case-sensitive, so this spelling must stay as written.
            return List.of("COM.ibm.db2.jdbc.app.DB2Driver", "COM.ibm.db2.jdbc.net.DB2Driver");
        }

        @Override
        public Optional<String> urlTemplate() {
            return Optional.of("jdbc:db2://<host>:<port>/<database>");
        }

        @Override
        public List<String> urlPrefixes() {
            return List.of("jdbc:db2:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("DB2");
        }

        @Override
        public List<String> driverJarNameHints() {
            // 'jcc' is a shorter hint that is also contained in 'db2jcc'.
            return List.of("db2jcc", "jcc");
        }
    }

    /** Informix — {@code informix-sqli} 스킴 + INFORMIXSERVER 토큰. */
    static final class Informix extends Base {
        @Override
        public DbType type() {
            return DbType.INFORMIX;
        }

        @Override
        public List<String> aliases() {
            return List.of("ifx", "infomix");
        }

        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.of("com.informix.jdbc.IfxDriver");
        }

        @Override
        public Optional<String> urlTemplate() {
            // Informix URLs need an INFORMIXSERVER=<server> part after the database, beyond host
            // and port.
            return Optional.of("jdbc:informix-sqli://<host>:<port>/<database>:INFORMIXSERVER=<server>");
        }

        @Override
        public List<String> urlPrefixes() {
            return List.of("jdbc:informix-sqli:");
        }

        @Override
        public List<String> productNamePatterns() {
            return List.of("Informix");
        }

        @Override
        public List<String> driverJarNameHints() {
            return List.of("ifxjdbc", "jdbc-complete");
        }
    }

    /** OTHER — 매핑되지 않은 방언용 버킷. 기본 드라이버·URL 틀이 없다. */
    static final class Other extends Base {
        /**
         * OTHER overrides no list, so every list comes from the Base defaults.
         */
        @Override
        public DbType type() {
            return DbType.OTHER;
        }

        /**
         * Both driver and template are Optional.empty(), the only dialect in the catalog that has
         * neither.
         */
        @Override
        public Optional<String> defaultDriverClass() {
            return Optional.empty();
        }

        @Override
        public Optional<String> urlTemplate() {
            return Optional.empty();
        }
    }
}
