/*
 * Closed choice of branch owner: a wrapper around a MethodRef or one around a StatementId, and
 * each refuses null.
 */
package tgen.domain.branch;

import tgen.domain.common.MethodRef;
import tgen.domain.sqlmap.StatementId;

/**
 * 분기 소유자. Java 메소드 또는 SQL statement 이다.
 */
public sealed interface BranchOwner permits
        BranchOwner.JavaMethodOwner,
        BranchOwner.SqlStatementOwner {

    /**
     * BranchPoint and BranchId compare owners with the record equality these wrappers provide.
     * BranchId.compareTo sorts ids of different owners by their record toString output.
     */
    record JavaMethodOwner(MethodRef method) implements BranchOwner {
        public JavaMethodOwner {
            if (method == null) {
                throw new IllegalArgumentException("method 는 null 일 수 없다");
            }
        }
    }

    record SqlStatementOwner(StatementId statement) implements BranchOwner {
        public SqlStatementOwner {
            if (statement == null) {
                throw new IllegalArgumentException("statement 는 null 일 수 없다");
            }
        }
    }
}
