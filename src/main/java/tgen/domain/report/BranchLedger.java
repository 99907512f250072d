/*
 * Holds an immutable account of where every enumerated branch case went and checks three
 * conservation equations over it. The Builder collects the fields, and build() hands them to the
 * private constructor, which validates and copies each list and both levels of the side table, so
 * the ledger shares no mutable state with the Builder. Disposition and owner tallies are
 * recomputed from entries on every call. check() compares those tallies and the declared totals
 * and returns each mismatch as a ConservationViolation, and holds() is true only when that list is
 * empty.
 */
package tgen.domain.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.branch.Disposition;
import tgen.domain.branch.OutOfScopeRecord;
import tgen.domain.branch.RawConstructCount;
import tgen.spi.DimensionId;

/**
 * 분기 인벤토리의 전 케이스가 어디로 갔는지 설명하는 장부.
 *
 * <p>{@link #check()}가 세 보존식의 위반을 돌려주며, 위반이 없을 때만 {@link #holds()}가 참.
 *
 * <p>생성 시 검사(성립하지 않으면 생성 실패):
 * <ul>
 *   <li>모든 컬렉션은 null 원소 없이 방어 복사(불변)</li>
 *   <li>수치 필드는 0 이상</li>
 * </ul>
 */
public final class BranchLedger {

    /**
     * Each entry supplies the disposition and owner that the count methods tally; the first
     * equation compares the disposition tally with enumeratedCases.
     */
    private final List<BranchCaseEntry> entries;
    private final int enumeratedCases;
    /**
     * Summed through total() in check() to form the left side of the second equation.
     */
    private final List<RawConstructCount> rawCounts;
    private final int branchPointConstructs;
    /**
     * Each record's count() adds to the out-of-scope part of the second equation's right side.
     */
    private final List<OutOfScopeRecord> outOfScope;
    /**
     * Compared in check() with the number of GENERATED entries.
     */
    private final int generatedWithCoveringTest;
    private final Map<BranchCaseId, Map<DimensionId, Disposition>> dimensionDispositions;

    private BranchLedger(Builder b) {
        // 방어 복사: List.copyOf는 null 원소에 NPE를 던지므로 여기서 명시적 예외.
        this.entries = copyList(b.entries, "entries");
        // A null list or null element fails here with IllegalArgumentException, so a null passed
        // to a Builder setter only surfaces at build().
        this.rawCounts = copyList(b.rawCounts, "rawCounts");
        this.outOfScope = copyList(b.outOfScope, "outOfScope");

        // Negative counts are rejected, so the enumeratedCases and generatedWithCoveringTest
        // values handed to ConservationViolation are never negative.
        this.enumeratedCases = nonNeg(b.enumeratedCases, "enumeratedCases");
        this.branchPointConstructs = nonNeg(b.branchPointConstructs, "branchPointConstructs");
        this.generatedWithCoveringTest = nonNeg(b.generatedWithCoveringTest, "generatedWithCoveringTest");

        // Copied at build time, so later changes to the maps held by the Builder, or passed into
        // it, do not reach the ledger.
        this.dimensionDispositions = copySideTable(b.dimensionDispositions);
    }

    /** 엔트리 불변 목록. */
    public List<BranchCaseEntry> entries() {
        return entries;
    }

    /** C: 열거 케이스 총량. */
    public int enumeratedCases() {
        return enumeratedCases;
    }

    /**
     * (branchCaseId → (dimensionId → Disposition)) 중첩 맵 — 차원 처분 사이드테이블.
     * 외곽/내부 맵 모두 불변(수정 시 UnsupportedOperation).
     */
    public Map<BranchCaseId, Map<DimensionId, Disposition>> dimensionDispositions() {
        return dimensionDispositions;
    }

    /** entries의 disposition 카운트, 첫 등장 순서 LinkedHashMap(등장하지 않은 분류는 키 없음). */
    public Map<CaseDisposition, Integer> countsByDisposition() {
        // Recomputed on every call, not cached; LinkedHashMap keeps first-seen order, e.g. entries
        // PLACEHOLDER, GENERATED, PLACEHOLDER give {PLACEHOLDER=2, GENERATED=1}.
        Map<CaseDisposition, Integer> counts = new LinkedHashMap<>();
        for (BranchCaseEntry e : entries) {
            counts.merge(e.disposition(), 1, Integer::sum);
        }
        return Collections.unmodifiableMap(counts);
    }

    /** entries의 owner 카운트, 첫 등장 순서 LinkedHashMap(등장하지 않은 소유자는 키 없음). */
    public Map<BranchOwner, Integer> countsByOwner() {
        Map<BranchOwner, Integer> counts = new LinkedHashMap<>();
        for (BranchCaseEntry e : entries) {
            counts.merge(e.owner(), 1, Integer::sum);
        }
        return Collections.unmodifiableMap(counts);
    }

    /** countsByDisposition().getOrDefault(d, 0). */
    public int dispositionCount(CaseDisposition d) {
        // Each call rebuilds the whole tally, so querying several dispositions costs one pass over
        // entries per call.
        if (d == null) {
            throw new IllegalArgumentException("d 는 null 일 수 없다");
        }
        return countsByDisposition().getOrDefault(d, 0);
    }

    /**
     * 보존식 검사 — 위반을 나열만 한다.
     *
     * <ol>
     *   <li>열거 = GENERATED + PLACEHOLDER + NOT_ANALYZED</li>
     *   <li>원시 구문 = 분기점 + 범위 밖(RawConstructCount들의 합과 대조)</li>
     *   <li>GENERATED = 테스트 메소드가 가리키는 줄</li>
     * </ol>
     */
    public List<ConservationViolation> check() {
        List<ConservationViolation> result = new ArrayList<>();

        Map<CaseDisposition, Integer> byDisp = countsByDisposition();
        // Counts are widened to long so the sum of three int counts cannot overflow before the
        // comparison.
        long generated = byDisp.getOrDefault(CaseDisposition.GENERATED, 0);
        long placeholder = byDisp.getOrDefault(CaseDisposition.PLACEHOLDER, 0);
        long notAnalyzed = byDisp.getOrDefault(CaseDisposition.NOT_ANALYZED, 0);

        // Only these three dispositions enter the sum; e.g. 3 GENERATED, 1 PLACEHOLDER, 1
        // NOT_ANALYZED with enumeratedCases 6 gives a violation with expected 6 and actual 5. A
        // violation is built only when the sides differ, because ConservationViolation rejects
        // equal values.
        if (enumeratedCases != generated + placeholder + notAnalyzed) {
            result.add(new ConservationViolation(
                    "장부: 열거 = GENERATED + PLACEHOLDER + NOT_ANALYZED (C=G+H+A)",
                    enumeratedCases,
                    generated + placeholder + notAnalyzed));
        }

        // Summed as long; e.g. raw totals 4 and 3 against branchPointConstructs 5 plus one
        // out-of-scope record of count 2 give 7 == 7, so no violation.
        long rawTotal = 0;
        for (RawConstructCount rc : rawCounts) {
            rawTotal += rc.total();
        }
        long outOfScopeTotal = 0;
        for (OutOfScopeRecord osr : outOfScope) {
            outOfScopeTotal += osr.count();
        }
        if (rawTotal != branchPointConstructs + outOfScopeTotal) {
            result.add(new ConservationViolation(
                    "장부: 원시 구문 = 분기점 + 범위 밖",
                    rawTotal,
                    branchPointConstructs + outOfScopeTotal));
        }

        // E.g. 4 GENERATED entries with generatedWithCoveringTest 3 yields a violation with
        // expected 4 and actual 3.
        if (generated != generatedWithCoveringTest) {
            result.add(new ConservationViolation(
                    "장부: GENERATED 줄 = 테스트 메소드가 가리키는 줄",
                    generated,
                    generatedWithCoveringTest));
        }

        // Violations follow the order of the equations above; an empty list means all three hold.
        return Collections.unmodifiableList(result);
    }

    /** check()가 빈 리스트일 때만 참. */
    public boolean holds() {
        // Runs the full check again on every call.
        return check().isEmpty();
    }

    private static int nonNeg(int v, String name) {
        if (v < 0) {
            throw new IllegalArgumentException(name + " 는 0 이상이어야 한다: " + v);
        }
        return v;
    }

    // 외곽 맵만 복사하면 내부 맵이 뮤터블로 남으므로 두 층 다 불변 복사한다.
    private static Map<BranchCaseId, Map<DimensionId, Disposition>> copySideTable(
            Map<BranchCaseId, Map<DimensionId, Disposition>> src) {
        // A null side table is rejected, not treated as empty; the Builder's default is an empty
        // map.
        if (src == null) {
            throw new IllegalArgumentException("dimensionDispositions 는 null 일 수 없다(없으면 빈 맵)");
        }
        Map<BranchCaseId, Map<DimensionId, Disposition>> outer = new LinkedHashMap<>();
        for (Map.Entry<BranchCaseId, Map<DimensionId, Disposition>> e : src.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("dimensionDispositions 에 null 키가 있다");
            }
            if (e.getValue() == null) {
                throw new IllegalArgumentException(
                        "dimensionDispositions[" + e.getKey() + "] 가 null 이다");
            }
            // Each inner map is copied into a fresh LinkedHashMap that keeps its iteration order;
            // a null dimension key or disposition fails with the case id in the message.
            Map<DimensionId, Disposition> inner = new LinkedHashMap<>();
            for (Map.Entry<DimensionId, Disposition> ie : e.getValue().entrySet()) {
                if (ie.getKey() == null) {
                    throw new IllegalArgumentException(
                            "dimensionDispositions[" + e.getKey() + "] 에 null 차원 키가 있다");
                }
                if (ie.getValue() == null) {
                    throw new IllegalArgumentException(
                            "dimensionDispositions[" + e.getKey() + "][" + ie.getKey() + "] 가 null 이다");
                }
                inner.put(ie.getKey(), ie.getValue());
            }
            outer.put(e.getKey(), Collections.unmodifiableMap(inner));
        }
        return Collections.unmodifiableMap(outer);
    }

    // List.copyOf는 null 원소에 NPE를 던지므로 명시 예외를 단다.
    private static <T> List<T> copyList(List<T> src, String name) {
        if (src == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Scanned first so a null element gives a named IllegalArgumentException rather than the
        // NullPointerException from List.copyOf.
        for (T t : src) {
            if (t == null) {
                throw new IllegalArgumentException(name + " 에 null 원소가 있다");
            }
        }
        return List.copyOf(src);
    }

    /**
     * Setters store references unchecked, except dimensionDispositions; all validation and copying
     * happen in build(). Unset lists default to empty and unset counts to 0, and both pass
     * validation.
     */
    public static final class Builder {

        private List<BranchCaseEntry> entries = List.of();
        private int enumeratedCases;
        private List<RawConstructCount> rawCounts = List.of();
        private int branchPointConstructs;
        private List<OutOfScopeRecord> outOfScope = List.of();
        private int generatedWithCoveringTest;
        // 항상 수정 가능한 LinkedHashMap으로 두어 addDimensionDisposition이 넣을 수 있게 한다.
        private Map<BranchCaseId, Map<DimensionId, Disposition>> dimensionDispositions = new LinkedHashMap<>();

        public Builder entries(List<BranchCaseEntry> v) {
            this.entries = v;
            return this;
        }

        public Builder enumeratedCases(int v) {
            this.enumeratedCases = v;
            return this;
        }

        public Builder rawCounts(List<RawConstructCount> v) {
            this.rawCounts = v;
            return this;
        }

        public Builder branchPointConstructs(int v) {
            this.branchPointConstructs = v;
            return this;
        }

        public Builder outOfScope(List<OutOfScopeRecord> v) {
            this.outOfScope = v;
            return this;
        }

        public Builder generatedWithCoveringTest(int v) {
            this.generatedWithCoveringTest = v;
            return this;
        }

        public Builder dimensionDispositions(Map<BranchCaseId, Map<DimensionId, Disposition>> v) {
            if (v == null) {
                throw new IllegalArgumentException("dimensionDispositions 는 null 일 수 없다(없으면 빈 맵)");
            }
            // Shallow copy into a fresh mutable map so addDimensionDisposition can still put into
            // it; the inner maps stay the caller's until build() copies them.
            this.dimensionDispositions = new LinkedHashMap<>(v);
            return this;
        }

        /** 단일 사이드테이블 엔트리 추가 헬퍼. */
        public Builder addDimensionDisposition(
                BranchCaseId caseId,
                Map<DimensionId, Disposition> dispositions) {
            if (caseId == null) {
                throw new IllegalArgumentException("caseId 는 null 일 수 없다");
            }
            if (dispositions == null) {
                throw new IllegalArgumentException("dispositions 는 null 일 수 없다");
            }
            // A repeated caseId replaces the earlier inner map, which is held by reference and
            // copied only in build().
            this.dimensionDispositions.put(caseId, dispositions);
            return this;
        }

        public BranchLedger build() {
            // Can be called repeatedly; each ledger copies the Builder's state as it is at that
            // moment.
            return new BranchLedger(this);
        }
    }
}
