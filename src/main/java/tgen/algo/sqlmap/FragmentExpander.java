/*
 * Inlines fragment references in a SQL map statement body, producing a new tree and leaving the
 * input untouched. The public expand seeds an empty set of refids being expanded, and the private
 * recursion threads that set through the tree. Text and opaque nodes are returned as is. A
 * reference that points back into the current chain, or whose fragment cannot be found, becomes an
 * opaque node carrying a WARN diagnostic. Dynamic tags are rebuilt with expanded children.
 */
package tgen.algo.sqlmap;

import java.util.LinkedHashSet;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.SqlNode;

/**
 * include 전개기. {@code <include refid>} 를 namespace 로 찾아 프래그먼트 본문을 인라인하고,
 * refid 순환은 {@code inProgress} 집합으로 차단한다. 못 찾은 refid 는 그 자리에
 * {@code SQL_INCLUDE_NOT_FOUND} 진단을 단 불투명 노드로 남긴다.
 */
public final class FragmentExpander {

    /**
     * Looks up fragments by refid and namespace; it is the only outside state the expansion reads.
     */
    private final StatementIndex index;

    public FragmentExpander(StatementIndex index) {
        if (index == null) throw new IllegalArgumentException("index 는 null 일 수 없다");
        this.index = index;
    }

    /**
     * {@code body} 안의 include(refid=R) 를 재귀적으로 전개한 새 본문을 돌려준다. {@code DynamicTag} 본문의
     * 하위 트리도 모두 훑는다.
     *
     * @param body      전개할 본문(SqlText·불투명 노드면 그대로 반환, DynamicTag 면 자식을 재구성).
     * @param namespace 조각 검색에 쓰는 namespace.
     */
    public SqlNode expand(SqlNode body, String namespace) {
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다");
        return expand(body, namespace, new LinkedHashSet<>());
    }

    /**
     * inProgress holds only the refids on the current descent path, not every refid seen so far.
     */
    private SqlNode expand(SqlNode node, String namespace, Set<String> inProgress) {
        if (node instanceof tgen.domain.sqlmap.SqlText || node instanceof tgen.domain.sqlmap.OpaqueSqlNode) {
            // 텍스트·이미 불투명한 노드는 전개할 게 없다.
            return node;
        }
        if (node instanceof IncludeRef inc) {
            String refid = inc.refid();
            if (inProgress.contains(refid)) {
                // include 순환 — 불투명 노드 + 진단(무한 루프 방지).
                return new tgen.domain.sqlmap.OpaqueSqlNode(
                        "<include refid=\"" + refid + "\"/>",
                        diag(Severity.WARN, ReasonCodes.SQL_INCLUDE_CYCLE, "순환 include: " + refid));
            }
            var frag = index.findFragment(refid, namespace);
            if (frag.isEmpty()) {
                // 못 찾은 조각 — 불투명 노드 + 진단.
                return new tgen.domain.sqlmap.OpaqueSqlNode(
                        "<include refid=\"" + refid + "\"/>",
                        diag(Severity.WARN, ReasonCodes.SQL_INCLUDE_NOT_FOUND, "조각을 못 찾음: " + refid));
            }
            // Copying the set keeps the added refid local to this descent. If fragment A includes
            // B twice in a row, both are expanded, while A→B→A finds A in {A,B} and stops.
            Set<String> next = new LinkedHashSet<>(inProgress);
            next.add(refid);
            // The fragment body replaces the include node directly, and the caller's namespace is
            // used for nested lookups too.
            return expand(frag.get().body(), namespace, next);
        }
        // DynamicTag — 자식을 재구성한다.
        DynamicTag tag = (DynamicTag) node;
        java.util.List<SqlNode> newKids = new java.util.ArrayList<>();
        for (SqlNode child : tag.children()) {
            newKids.add(expand(child, namespace, inProgress));
        }
        // Name, attributes and location are kept, so only the children differ from the original
        // tag.
        return new DynamicTag(tag.tagName(), tag.attributes(), newKids, tag.location());
    }

    /**
     * Every diagnostic built here gets the same fixed location, so it does not point at the
     * include's position.
     */
    private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
        return new Diagnostic(sev, code, msg,
                new SourceLocation("", 0, 0, Origin.XML), "", java.util.List.of());
    }
}
