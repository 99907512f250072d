/*
 * One method per permitted SqlNode variant; SqlText.accept, for example, calls visitText.
 */
package tgen.domain.sqlmap;

/** SqlNode 4종 분기의 방문자. */
public interface SqlNodeVisitor<R> {

    R visitText(SqlText t);

    R visitDynamicTag(DynamicTag t);

    R visitInclude(IncludeRef t);

    R visitOpaque(OpaqueSqlNode t);
}
