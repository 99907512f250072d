/*
 * Gathers one method's lowered body (root block, locals, hoisted string literals, coverage, gap
 * diagnostics and an optional branch census) into one value whose constructor enforces consistency
 * among them. The checks run in order: nulls and null list elements first, then the census owner,
 * then the lowering-versus-gaps rule. The lists are copied only after every check passes.
 */
package tgen.domain.body;

import java.util.List;
import java.util.Optional;

import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;

/**
 * 메서드 본문 — 루트 블록과 그 본문에서 모은 것들.
 *
 * <p>{@code List} 불변식: 원소 non-null(빈 목록 허용), 방어 복사된다.
 *
 * @param method 이 본문의 메서드
 * @param root 루트 블록
 * @param locals 본문 안의 지역 변수
 * @param nestedLiterals 본문에서 퍼올린 문자열 리터럴
 * @param lowering 본문 낮춤의 커버리지 — {@code COMPLETE}면 gaps 가 비고, 아니면 비어 있지 않다
 * @param gaps lowering이 {@code COMPLETE}가 아닐 때의 구멍 진단
 * @param census 분기 센서스 — 있으면 owner 가 이 메서드의 {@code JavaMethodOwner}여야 한다
 */
public record MethodBody(
        MethodRef method,
        BlockStmt root,
        List<LocalVar> locals,
        List<NestedStringLiteral> nestedLiterals,
        Analyzed.Completeness lowering,
        List<Diagnostic> gaps,
        Optional<RawConstructCount> census
) {

    public MethodBody {
        if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
        if (root == null) throw new IllegalArgumentException("root 는 null 일 수 없다");
        if (locals == null) {
            throw new IllegalArgumentException("locals 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Each element is scanned explicitly so a null gives a field-specific message rather than
        // the generic failure List.copyOf would raise later.
        for (LocalVar local : locals) {
            if (local == null) throw new IllegalArgumentException("locals 에 null 원소가 있다");
        }
        if (nestedLiterals == null) {
            throw new IllegalArgumentException("nestedLiterals 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (NestedStringLiteral literal : nestedLiterals) {
            if (literal == null) throw new IllegalArgumentException("nestedLiterals 에 null 원소가 있다");
        }
        if (lowering == null) throw new IllegalArgumentException("lowering 은 null 일 수 없다");
        if (gaps == null) {
            throw new IllegalArgumentException("gaps 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic gap : gaps) {
            if (gap == null) throw new IllegalArgumentException("gaps 에 null 원소가 있다");
        }
        if (census == null) throw new IllegalArgumentException("census 는 null 일 수 없다(없으면 Optional.empty())");
        // When a census is present, its owner must be a JavaMethodOwner whose method equals this
        // body's method. Any other owner kind, or a census for a different method, is refused.
        if (census.isPresent()) {
            BranchOwner owner = census.get().owner();
            // The pattern binding keeps the type test and the equality check in one expression, so
            // a different owner kind yields false before method() is ever called.
            boolean sameMethod = owner instanceof BranchOwner.JavaMethodOwner jmo
                    && jmo.method().equals(method);
            if (!sameMethod) {
                throw new IllegalArgumentException(
                        "census 의 owner 는 이 본문의 메서드(JavaMethodOwner)여야 한다: " + method);
            }
        }
        // Ties coverage to diagnostics. COMPLETE with even one gap fails, and PARTIAL or
        // NOT_ANALYZED with zero gaps fails, so every incomplete body carries at least one
        // Diagnostic explaining it.
        switch (lowering) {
            case COMPLETE -> {
                if (!gaps.isEmpty()) {
                    throw new IllegalArgumentException(
                            "COMPLETE 인데 gaps 가 비어 있지 않다: " + gaps.size() + "건");
                }
            }
            case PARTIAL -> {
                if (gaps.isEmpty()) {
                    throw new IllegalArgumentException(
                            "PARTIAL 인데 gaps 가 비어 있다 — 무엇을 못 낮췄는지 말해야 한다");
                }
            }
            case NOT_ANALYZED -> {
                if (gaps.isEmpty()) {
                    throw new IllegalArgumentException(
                            "NOT_ANALYZED 인데 gaps 가 비어 있다 — 왜 못 낮췄는지 말해야 한다");
                }
            }
            // Any other Completeness constant passes without a gap check.
            default -> {
            }
        }
        // The copies are taken last, after validation, with List.copyOf. Later changes to the
        // caller's lists therefore do not reach this record, and the stored lists are
        // unmodifiable.
        locals = List.copyOf(locals);
        nestedLiterals = List.copyOf(nestedLiterals);
        gaps = List.copyOf(gaps);
    }
}
