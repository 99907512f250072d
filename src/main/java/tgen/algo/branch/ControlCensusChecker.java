/*
 * Compares, for each kind of construct, the count taken from the source with the count the branch
 * walker visited, and collects one diagnostic for each kind that differs. if, switch, loop and
 * ternary are compared with the walker's direct visit counts, and case labels with its switch-case
 * branch points. The result is MATCH when nothing differs and MISMATCH with the diagnostics
 * otherwise. When the walker saw any opaque statement, every mismatch is demoted from an ERROR to
 * a WARN with the opaque-region code.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.CensusCheck;
import tgen.domain.branch.CensusResult;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * 분기 추출 개수 대사기.
 *
 * <p>소스 쪽 구조 개수(raw)와 {@link BranchWalker.WalkResult} 의 방문 카운트를 구조 종류별로 대조한다.
 * IF/SWITCH/LOOP/TERNARY 는 1:1 로 비교되고, case 라벨은 {@code switchCaseBranchPoints} 와 대조된다.
 * 일치하면 MATCH, 불일치면 MISMATCH + {@code BR-CENSUS-MISMATCH}(오류). 불투명 영역이 하나라도 있으면
 * 불일치를 {@code BR-OPAQUE-REGION}(경고)로 강등한다. raw 가 없으면 UNCOMPARABLE.
 *
 * @see CensusCheck
 */
public final class ControlCensusChecker {

    /**
     * 추출 결과를 raw 구조 개수와 대사해 대사 결과를 산출한다.
     *
     * @param raw 구간의 구조 개수(없으면 {@link java.util.Optional#empty()})
     * @param walk 추출기가 돌며 센 실제 방문 카운트
     * @param methodFile 구간의 소스 파일(진단 부착용, null 이면 빈 문자열)
     * @return 대사 결과(raw 부재면 UNCOMPARABLE + 진단 빈 목록)
     */
    public CensusCheck check(Optional<RawConstructCount> raw,
            BranchWalker.WalkResult walk,
            String methodFile) {
        // walk is needed even when raw is empty, so the null check comes first.
        if (walk == null) throw new IllegalArgumentException("walk 는 null 일 수 없다");
        // Without source counts there is nothing to compare, so no diagnostics are produced.
        if (raw.isEmpty()) {
            return new CensusCheck(CensusResult.UNCOMPARABLE, List.of());
        }
        RawConstructCount r = raw.get();
        Map<ConstructKind, Integer> direct = r.direct();
        List<Diagnostic> discrepancies = new ArrayList<>();
        // One opaque statement anywhere demotes every kind's mismatch, not only the kind it
        // belongs to.
        boolean opaque = walk.opaqueStmtCount() > 0;
        SourceLocation loc = new SourceLocation(methodFile == null ? "" : methodFile, 0, 0, Origin.SOURCE);

        // Each kind is checked on its own, so two differing kinds produce two diagnostics in the
        // fixed order if, switch, loop, ternary, case label.
        compare(discrepancies, "if", get(direct, ConstructKind.IF), visits(walk, ConstructKind.IF), opaque, loc);
        compare(discrepancies, "switch", get(direct, ConstructKind.SWITCH), visits(walk, ConstructKind.SWITCH),
                opaque, loc);
        compare(discrepancies, "loop", get(direct, ConstructKind.LOOP), visits(walk, ConstructKind.LOOP), opaque, loc);
        compare(discrepancies, "ternary", get(direct, ConstructKind.TERNARY), visits(walk, ConstructKind.TERNARY),
                opaque, loc);
        // case 라벨은 switch 의 case 분기점 수와 대조
        compare(discrepancies, "case 라벨", get(direct, ConstructKind.CASE_LABEL),
                walk.switchCaseBranchPoints(), opaque, loc);

        // An empty list means all five counts agreed, including kinds that are missing on both
        // sides and so count as 0.
        if (discrepancies.isEmpty()) {
            return new CensusCheck(CensusResult.MATCH, List.of());
        }
        // MISMATCH is returned even when every diagnostic was demoted to a warning.
        return new CensusCheck(CensusResult.MISMATCH, discrepancies);
    }

    /**
     * Adds nothing when the counts are equal. Otherwise it adds one diagnostic naming the kind and
     * both counts, for example "source 3, extracted 2" for if.
     */
    private static void compare(List<Diagnostic> out, String what, int rawCount, int extracted, boolean opaque,
            SourceLocation loc) {
        if (rawCount == extracted) return;
        // 불투명 구간이 있으면 잣대가 불완전하므로 경고로 강등
        ReasonCode code = opaque ? ReasonCodes.BR_OPAQUE_REGION : ReasonCodes.BR_CENSUS_MISMATCH;
        // Severity follows the same opaque flag as the reason code, so the two never disagree.
        Severity sev = opaque ? Severity.WARN : Severity.ERROR;
        String msg = "분기 추출 개수 불일치(" + what + "): 소스 " + rawCount
                + "개 중 추출 " + extracted + "개" + (opaque
                ? " — 낮추지 않은 구간 있음"
                : " — 불투명 구간 없음(유틸/파서 한계)");
        // The diagnostic's file is taken from the location, so it is the empty string when
        // methodFile was null.
        out.add(new Diagnostic(sev, code, msg, loc, loc.file(), List.of("IR-19")));
    }

    /**
     * A kind missing from the map counts as 0, so a source with no loops matches a walker that
     * never recorded any.
     */
    private static int get(Map<ConstructKind, Integer> m, ConstructKind k) {
        return m.getOrDefault(k, 0);
    }

    private static int visits(BranchWalker.WalkResult w, ConstructKind k) {
        return w.directVisits().getOrDefault(k, 0);
    }
}
