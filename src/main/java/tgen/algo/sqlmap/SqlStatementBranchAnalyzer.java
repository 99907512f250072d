/*
 * Runs branch analysis over every statement of the given SQL map documents and returns one
 * BranchAnalysis per statement id. For each document it picks a DynamicTagInterpreter that matches
 * the dialect. For each statement it expands the body with a shared FragmentExpander, looks up the
 * document's raw construct census (shifted by the tags the expansion swapped in for each include),
 * and passes all three to the interpreter. Statement ids are
 * deduplicated across documents, and the first occurrence wins.
 */
package tgen.algo.sqlmap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IbatisTagVocabulary;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.OpaqueSqlNode;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.StatementId;

/** SQL 맵 문서들의 문장마다 분기 분석을 만든다 — 문서 방언에 맞는 동적 태그 해석기를 골라 쓴다. */
public final class SqlStatementBranchAnalyzer {

    /** 문서들의 문장들을 분석한다 — 문장 본문의 조각을 {@link FragmentExpander}로 펼친 뒤 문서 방언의
     *  해석기로 해석한다. 같은 문장 ID 는 처음 나온 것만 분석한다. */
    public Map<StatementId, BranchAnalysis> analyze(List<SqlMapDocument> documents, StatementIndex index) {
        // Null arguments are rejected up front. An empty document list simply yields an empty map.
        if (documents == null || index == null) {
            throw new IllegalArgumentException("documents\u00b7index \ub294 null \uc77c \uc218 \uc5c6\ub2e4");
        }
        // One expander, built from the index, serves all documents, and each expansion is given
        // the statement's own namespace.
        FragmentExpander expander = new FragmentExpander(index);
        // LinkedHashMap keeps results in document-then-statement order, and the containsKey check
        // below relies on this map for first-wins deduplication.
        Map<StatementId, BranchAnalysis> out = new LinkedHashMap<>();
        for (SqlMapDocument doc : documents) {
            // The interpreter is chosen once per document, so every statement in that document is
            // read with the document's dialect.
            DynamicTagInterpreter interpreter = dispatch(doc.dialect());
            for (SqlStatement st : doc.statements()) {
                if (out.containsKey(st.id())) continue;     // 먼저 나온 문장만 남긴다
                // The interpreter receives the expanded body, not st.body() directly, so expansion
                // must happen before interpretation.
                SqlNode expanded = expander.expand(st.body(), st.id().namespace());
                RawConstructCount census = expandedCensus(censusFor(doc, st.id()), st.body(), expanded);
                BranchAnalysis ba = interpreter.interpret(st, expanded, census);
                out.put(st.id(), ba);
            }
        }
        return out;
    }

    /** 방언별 해석기 선택. */
    private static DynamicTagInterpreter dispatch(SqlMapDialect dialect) {
        // The switch expression has no default, so adding a dialect constant will not compile
        // until it is mapped here. IBATIS1 and IBATIS2 share one interpreter class with different
        // vocabularies.
        return switch (dialect) {
            case MYBATIS3 -> new MyBatis3TagInterpreter();
            case IBATIS2 -> new Ibatis2TagInterpreter(IbatisTagVocabulary.V2);
            case IBATIS1 -> new Ibatis2TagInterpreter(IbatisTagVocabulary.V1);
        };
    }

    /**
     * 펼친 본문과 견줄 계수. 원시 스캔은 {@code <include>} 를 쓰인 대로 한 태그로 세지만 전개는 그 자리를
     * 조각 본문으로 바꾸므로, 전개가 바꾼 태그 수만큼 원시 계수를 옮겨 같은 것끼리 대조한다.
     */
    private static RawConstructCount expandedCensus(RawConstructCount raw, SqlNode body, SqlNode expanded) {
        int delta = tagCount(expanded) - tagCount(body);
        if (delta == 0) return raw;
        Map<ConstructKind, Integer> direct = new LinkedHashMap<>(raw.direct());
        direct.put(ConstructKind.SQL_DYNAMIC_TAG,
                Math.max(0, direct.getOrDefault(ConstructKind.SQL_DYNAMIC_TAG, 0) + delta));
        return new RawConstructCount(raw.owner(), direct, raw.nested());
    }

    /** 해석기처럼 센 태그 수 — 합성 #root 는 빼고, 전개되지 못한 include 는 쓰인 태그 하나로 센다. */
    private static int tagCount(SqlNode node) {
        if (node instanceof IncludeRef) return 1;
        if (node instanceof OpaqueSqlNode o) {
            ReasonCode r = o.why().reason();
            return r.equals(ReasonCodes.SQL_INCLUDE_NOT_FOUND) || r.equals(ReasonCodes.SQL_INCLUDE_CYCLE) ? 1 : 0;
        }
        if (!(node instanceof DynamicTag tag)) return 0;
        int n = tag.tagName().equals("#root") ? 0 : 1;
        for (SqlNode c : tag.children()) n += tagCount(c);
        return n;
    }

    /** 문서에서 그 문장의 원시 구조 계수 — 없으면 빈 계수. */
    private static RawConstructCount censusFor(SqlMapDocument doc, StatementId id) {
        // This is a linear scan: the first census whose owner is a statement owner with this id
        // wins, and other owner kinds are ignored.
        for (RawConstructCount c : doc.statementCensus()) {
            if (c.owner() instanceof BranchOwner.SqlStatementOwner o && o.statement().equals(id)) return c;
        }
        // A missing census yields empty maps rather than null, so the interpreter always receives
        // a census.
        return new RawConstructCount(new BranchOwner.SqlStatementOwner(id), Map.of(), Map.of());
    }
}
