/*
 * Holds the operands of a run's seven balance equations, covering files, types, methods, case
 * outcomes, branch states, calls and test class writes. It reports each equation whose two sides
 * differ. Values enter through the Builder, whose setters store arguments unchecked. build
 * validates everything in the private constructor, rejecting negative counts, null maps, null keys
 * and null or negative map values, and keeps insertion-ordered read-only copies. check recomputes
 * the violations on every call and holds simply calls check, so nothing is cached; a broken
 * equation comes back as a ConservationViolation value, not an exception.
 */
package tgen.domain.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.code.ParseStatus;
import tgen.domain.common.ReasonCode;
import tgen.domain.output.WriteStatus;

/**
 * 발견/선언/대상/제외/실패/생성/기록 건수의 <b>보존식</b>.
 *
 * <p>각 항목은 "합 == 전체" 형태이며 {@link #check()} 는 깨진 항목을 {@link ConservationViolation} 으로
 * 반환한다(순수 메서드). 위반은 예외가 아니라 결과물로 반환된다.
 *
 * <p>불변 값 객체 + {@link Builder}.
 */
public final class RunConservation {

    private final int discoveredFiles;
    /**
     * Files per parse status; the values must sum to discoveredFiles.
     */
    private final Map<ParseStatus, Integer> filesByStatus;

    private final int declaredTypes;
    private final int targetTypes;
    /**
     * Types excluded per reason; targetTypes plus these values must equal declaredTypes.
     */
    private final Map<ReasonCode, Integer> excludedTypes;

    private final int declaredMethods;
    private final int targetMethods;
    private final Map<ReasonCode, Integer> excludedMethods;

    private final int methodsWithCases;
    /**
     * Target methods that got no case, per reason; together with methodsWithCases these must sum
     * to targetMethods.
     */
    private final Map<ReasonCode, Integer> caseFailures;

    /**
     * The values must also sum to targetMethods, so each target method is counted under exactly
     * one branch state.
     */
    private final Map<BranchAnalysisState, Integer> methodsByBranchState;

    private final int recognizedCalls;
    private final int linkedCalls;
    /**
     * Calls recognized but not linked, per reason; linkedCalls plus these must equal
     * recognizedCalls.
     */
    private final Map<ReasonCode, Integer> unlinkedCalls;

    private final int plannedTestClasses;
    /**
     * Planned test class writes per outcome; their sum must equal plannedTestClasses.
     */
    private final Map<WriteStatus, Integer> writesByStatus;

    /**
     * Each builder field is validated and copied here, so later changes to maps handed to the
     * builder do not reach this object; the first invalid field throws and no object is built.
     */
    private RunConservation(Builder b) {
        this.discoveredFiles = nonNeg(b.discoveredFiles, "discoveredFiles");
        this.filesByStatus = copy(b.filesByStatus, "filesByStatus");
        this.declaredTypes = nonNeg(b.declaredTypes, "declaredTypes");
        this.targetTypes = nonNeg(b.targetTypes, "targetTypes");
        this.excludedTypes = copy(b.excludedTypes, "excludedTypes");
        this.declaredMethods = nonNeg(b.declaredMethods, "declaredMethods");
        this.targetMethods = nonNeg(b.targetMethods, "targetMethods");
        this.excludedMethods = copy(b.excludedMethods, "excludedMethods");
        this.methodsWithCases = nonNeg(b.methodsWithCases, "methodsWithCases");
        this.caseFailures = copy(b.caseFailures, "caseFailures");
        this.methodsByBranchState = copy(b.methodsByBranchState, "methodsByBranchState");
        this.recognizedCalls = nonNeg(b.recognizedCalls, "recognizedCalls");
        this.linkedCalls = nonNeg(b.linkedCalls, "linkedCalls");
        this.unlinkedCalls = copy(b.unlinkedCalls, "unlinkedCalls");
        this.plannedTestClasses = nonNeg(b.plannedTestClasses, "plannedTestClasses");
        this.writesByStatus = copy(b.writesByStatus, "writesByStatus");
    }

    /** 7개 보존식을 모두 검사해 위반 목록을 반환한다(비어 있으면 성립). */
    public List<ConservationViolation> check() {
        // Equations are checked in a fixed order, and violations appear in that order; for example
        // declaredTypes 10, targetTypes 7 and one exclusion reason mapped to 2 gives one violation
        // with expected 10 and actual 9.
        List<ConservationViolation> v = new ArrayList<>();
        add(v, "파일: 발견 = 처리 상태별 합", discoveredFiles, sum(filesByStatus));
        add(
                v,
                "타입: 선언 = 대상 + 제외(사유별)",
                declaredTypes,
                targetTypes + sum(excludedTypes));
        add(
                v,
                "메소드: 선언 = 대상 + 제외(사유별)",
                declaredMethods,
                targetMethods + sum(excludedMethods));
        // This and the next equation both use targetMethods as the total, so a single wrong
        // targetMethods value can produce two violations at once.
        add(
                v,
                "케이스: 대상 메소드 = 케이스≥1 + 케이스 실패(사유별)",
                targetMethods,
                methodsWithCases + sum(caseFailures));
        add(
                v,
                "분기 상태: 대상 메소드 = 분기 상태별 합",
                targetMethods,
                sum(methodsByBranchState));
        add(
                v,
                "문장 호출: 인식 = 연결 + 미연결(사유별)",
                recognizedCalls,
                linkedCalls + sum(unlinkedCalls));
        add(
                v,
                "테스트 클래스: 계획 = 쓰기 상태별 합",
                plannedTestClasses,
                sum(writesByStatus));
        // The list is read-only, and an empty list means all seven equations hold.
        return Collections.unmodifiableList(v);
    }

    /** {@link #check()} 가 비어 있으면 true. */
    public boolean holds() {
        // Builds the full violation list on every call and only tests it for emptiness.
        return check().isEmpty();
    }

    public int discoveredFiles() {
        return discoveredFiles;
    }

    public Map<ParseStatus, Integer> filesByStatus() {
        return filesByStatus;
    }

    public int declaredTypes() {
        return declaredTypes;
    }

    public int targetTypes() {
        return targetTypes;
    }

    public Map<ReasonCode, Integer> excludedTypes() {
        return excludedTypes;
    }

    public int declaredMethods() {
        return declaredMethods;
    }

    public int targetMethods() {
        return targetMethods;
    }

    public Map<ReasonCode, Integer> excludedMethods() {
        return excludedMethods;
    }

    public int methodsWithCases() {
        return methodsWithCases;
    }

    public Map<ReasonCode, Integer> caseFailures() {
        return caseFailures;
    }

    public Map<BranchAnalysisState, Integer> methodsByBranchState() {
        return methodsByBranchState;
    }

    public int recognizedCalls() {
        return recognizedCalls;
    }

    public int linkedCalls() {
        return linkedCalls;
    }

    public Map<ReasonCode, Integer> unlinkedCalls() {
        return unlinkedCalls;
    }

    public int plannedTestClasses() {
        return plannedTestClasses;
    }

    public Map<WriteStatus, Integer> writesByStatus() {
        return writesByStatus;
    }

    // --- 검사 헬퍼 -----------------------------------------------------------------

    private static void add(List<ConservationViolation> v, String eq, long expected, long actual) {
        // Both sides are compared as long, so sums of many int values cannot wrap before the
        // comparison; only unequal pairs are recorded.
        if (expected != actual) {
            v.add(new ConservationViolation(eq, expected, actual));
        }
    }

    /**
     * Summing into a long keeps two entries of Integer.MAX_VALUE from wrapping negative; an empty
     * map sums to 0.
     */
    private static <K> long sum(Map<K, Integer> m) {
        long s = 0;
        for (int x : m.values()) {
            s += x;
        }
        return s;
    }

    /**
     * Only negative values are rejected; zero is allowed, so an empty run passes.
     */
    private static int nonNeg(int x, String name) {
        if (x < 0) {
            throw new IllegalArgumentException(name + " 는 0 이상이어야 한다: " + x);
        }
        return x;
    }

    /**
     * Copies into a LinkedHashMap to keep the source's iteration order, then wraps it read-only;
     * error messages name the field and, for a bad entry, its key.
     */
    private static <K> Map<K, Integer> copy(Map<K, Integer> src, String name) {
        if (src == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 맵)");
        }
        Map<K, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<K, Integer> e : src.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException(name + " 에 null 키가 있다");
            }
            // The null test comes first because the comparison unboxes the value, and || skips it
            // when the value is null.
            if (e.getValue() == null || e.getValue() < 0) {
                throw new IllegalArgumentException(
                        name + "[" + e.getKey() + "] 는 0 이상이어야 한다: " + e.getValue());
            }
            out.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(out);
    }

    /** {@link RunConservation} 빌더. */
    public static final class Builder {
        private int discoveredFiles;
        /**
         * Maps default to empty and ints to zero, so unset fields pass validation; a builder with
         * no setters called yields an object where every equation holds as 0 = 0.
         */
        private Map<ParseStatus, Integer> filesByStatus = Map.of();
        private int declaredTypes;
        private int targetTypes;
        private Map<ReasonCode, Integer> excludedTypes = Map.of();
        private int declaredMethods;
        private int targetMethods;
        private Map<ReasonCode, Integer> excludedMethods = Map.of();
        private int methodsWithCases;
        private Map<ReasonCode, Integer> caseFailures = Map.of();
        private Map<BranchAnalysisState, Integer> methodsByBranchState = Map.of();
        private int recognizedCalls;
        private int linkedCalls;
        private Map<ReasonCode, Integer> unlinkedCalls = Map.of();
        private int plannedTestClasses;
        private Map<WriteStatus, Integer> writesByStatus = Map.of();

        public Builder discoveredFiles(int v) {
            this.discoveredFiles = v;
            return this;
        }

        /**
         * Setters keep the argument as given; null or negative input is rejected only when build
         * runs.
         */
        public Builder filesByStatus(Map<ParseStatus, Integer> v) {
            this.filesByStatus = v;
            return this;
        }

        public Builder declaredTypes(int v) {
            this.declaredTypes = v;
            return this;
        }

        public Builder targetTypes(int v) {
            this.targetTypes = v;
            return this;
        }

        public Builder excludedTypes(Map<ReasonCode, Integer> v) {
            this.excludedTypes = v;
            return this;
        }

        public Builder declaredMethods(int v) {
            this.declaredMethods = v;
            return this;
        }

        public Builder targetMethods(int v) {
            this.targetMethods = v;
            return this;
        }

        public Builder excludedMethods(Map<ReasonCode, Integer> v) {
            this.excludedMethods = v;
            return this;
        }

        public Builder methodsWithCases(int v) {
            this.methodsWithCases = v;
            return this;
        }

        public Builder caseFailures(Map<ReasonCode, Integer> v) {
            this.caseFailures = v;
            return this;
        }

        public Builder methodsByBranchState(Map<BranchAnalysisState, Integer> v) {
            this.methodsByBranchState = v;
            return this;
        }

        public Builder recognizedCalls(int v) {
            this.recognizedCalls = v;
            return this;
        }

        public Builder linkedCalls(int v) {
            this.linkedCalls = v;
            return this;
        }

        public Builder unlinkedCalls(Map<ReasonCode, Integer> v) {
            this.unlinkedCalls = v;
            return this;
        }

        public Builder plannedTestClasses(int v) {
            this.plannedTestClasses = v;
            return this;
        }

        public Builder writesByStatus(Map<WriteStatus, Integer> v) {
            this.writesByStatus = v;
            return this;
        }

        /**
         * May be called repeatedly; each call validates and copies the builder's current values
         * into a new object.
         */
        public RunConservation build() {
            return new RunConservation(this);
        }
    }
}
