/*
 * Immutable result of the legacy identifier rewrite that validates its parts and keeps its own
 * copies of renamed and notes, so later changes to the caller's collections are not seen.
 */
package tgen.infra.source;

import java.util.List;
import java.util.Map;

import tgen.domain.common.Diagnostic;

/**
 * 전처리 재작성의 결과 묶음.
 *
 * @param rewrittenText 재작성 텍스트(치환을 안 했다면 원문 그대로)
 * @param changed 치환이 한 번이라도 일어났는가
 * @param positions 재작성 열 → 원본 열 변환 테이블
 * @param renamed 생성 식별자 → 원래 이름
 * @param notes 진단 메모(없으면 빈 목록)
 */
public record RewriteResult(
        String rewrittenText,
        boolean changed,
        PositionMap positions,
        Map<String, String> renamed,
        List<Diagnostic> notes
) {
    /**
     * Nulls are rejected up front with IllegalArgumentException; the loops check entries before
     * Map.copyOf and List.copyOf, which would otherwise fail with NullPointerException.
     */
    public RewriteResult {
        if (rewrittenText == null) {
            throw new IllegalArgumentException("rewrittenText 는 null 일 수 없다");
        }
        if (positions == null) {
            throw new IllegalArgumentException("positions 는 null 일 수 없다");
        }
        if (renamed == null) {
            throw new IllegalArgumentException("renamed 는 null 일 수 없다(없으면 빈 맵)");
        }
        for (Map.Entry<String, String> e : renamed.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("renamed 에 null 키·값이 있다");
            }
        }
        if (notes == null) {
            throw new IllegalArgumentException("notes 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic d : notes) {
            if (d == null) {
                throw new IllegalArgumentException("notes 에 null 원소가 있다");
            }
        }
        // Reassigning the parameters in the compact constructor makes the record fields hold these
        // unmodifiable copies.
        renamed = Map.copyOf(renamed);
        notes = List.copyOf(notes);
    }
}
