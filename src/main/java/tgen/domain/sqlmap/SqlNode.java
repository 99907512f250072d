package tgen.domain.sqlmap;

/** 동적 SQL 노드. 닫힌 계층(permits 4종). */
public sealed interface SqlNode permits SqlText, DynamicTag, IncludeRef, OpaqueSqlNode {

    <R> R accept(SqlNodeVisitor<R> visitor);
}
