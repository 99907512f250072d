/*
 * Assembles one immutable in-memory report of a run. It holds the overall status, per-class
 * results, exclusions, counters, diagnostics, framework profile, test classpath and per-dimension
 * text sections and the analysis cache's mode and figures, plus the conservation operands and
 * branch ledger used to verify them. The Builder
 * collects parts without validation. build hands them to the private constructor, which requires
 * status, counters, conservation and ledger, rejects null lists and null elements, and stores
 * read-only copies. checkConservation merges the violations of the conservation object and the
 * ledger, and conservationHolds and conservationDiagnostics both recompute from it on every call.
 */
package tgen.domain.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.spi.CacheStats;
import tgen.spi.DimensionId;

/**
 * 실행 결과 전체를 구성하는 메모리 보고서. 모든 클래스 결과를 포함하고 보존식을 검사한다.
 *
 * <p>불변 값 객체 + {@link Builder}.
 */
public final class RunReport {

    private final RunStatus status;
    private final List<ClassResult> classes;
    private final List<ExclusionRecord> exclusions;
    private final Counters counters;
    private final List<Diagnostic> diagnostics;
    private final RunConservation conservation;
    private final BranchLedger ledger;
    private final List<String> frameworkProfile;
    private final List<String> testClasspath;
    /** 디멘션 기여 섹션 — 순서 보존, 키별 출력 줄. */
    private final Map<DimensionId, List<String>> dimensionSections;
    /** 분석 캐시 — 설정의 cache.mode 와 이 실행의 통계(캐시를 열지 않았으면 empty). */
    private final String cacheMode;
    private final Optional<CacheStats> cacheStats;

    /**
     * status, conservation and ledger have no builder default, so build fails unless they are set;
     * counters defaults to Counters.empty() and fails only if set to null explicitly.
     */
    private RunReport(Builder b) {
        if (b.status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        if (b.counters == null) {
            throw new IllegalArgumentException("counters 는 null 일 수 없다");
        }
        if (b.conservation == null) {
            throw new IllegalArgumentException(
                    "conservation 은 null 일 수 없다(보존식 피연산자 필수)");
        }
        if (b.ledger == null) {
            throw new IllegalArgumentException(
                    "ledger 는 null 일 수 없다(분기 케이스 장부 필수)");
        }
        this.status = b.status;
        this.counters = b.counters;
        this.conservation = b.conservation;
        this.ledger = b.ledger;
        // Lists are checked for null elements, then copied with List.copyOf, so the report cannot
        // be changed through the lists given to the builder.
        this.classes = copyList(b.classes, "classes");
        this.exclusions = copyList(b.exclusions, "exclusions");
        this.diagnostics = copyList(b.diagnostics, "diagnostics");
        this.frameworkProfile = copyList(b.frameworkProfile, "frameworkProfile");
        this.testClasspath = copyList(b.testClasspath, "testClasspath");
        // The section map is rebuilt in the same key order with each line list copied, so both the
        // map and its lists are read-only.
        this.dimensionSections = copySections(b.dimensionSections);
        this.cacheMode = b.cacheMode;
        this.cacheStats = Optional.ofNullable(b.cacheStats);
    }

    public RunStatus status() {
        return status;
    }

    public List<ClassResult> classes() {
        return classes;
    }

    public List<ExclusionRecord> exclusions() {
        return exclusions;
    }

    public Counters counters() {
        return counters;
    }

    public List<Diagnostic> diagnostics() {
        return diagnostics;
    }

    public RunConservation conservation() {
        return conservation;
    }

    /** 분기 케이스 장부. */
    public BranchLedger ledger() {
        return ledger;
    }

    public List<String> frameworkProfile() {
        return frameworkProfile;
    }

    public List<String> testClasspath() {
        return testClasspath;
    }

    /** 디멘션 기여 섹션(순서 보존, 키별 출력 줄). */
    public Map<DimensionId, List<String>> dimensionSections() {
        return dimensionSections;
    }

    /** 설정의 cache.mode(use·rebuild·readonly·off). 캐시를 열지 않았으면 빈 문자열. */
    public String cacheMode() {
        return cacheMode;
    }

    /** 이 실행의 캐시 통계 — 캐시를 열지 않았으면 empty. */
    public Optional<CacheStats> cacheStats() {
        return cacheStats;
    }

    /** {@link RunConservation} 과 {@link BranchLedger} 보존식을 재검사해 기계-판독 위반들을 반환한다. */
    public List<ConservationViolation> checkConservation() {
        // Conservation violations come first, then ledger violations, each in its source's own
        // order.
        List<ConservationViolation> v = new ArrayList<>();
        v.addAll(conservation.check());
        v.addAll(ledger.check());
        return List.copyOf(v);
    }

    /** 보존식이 모두 성립하면 true. */
    public boolean conservationHolds() {
        // Calls checkConservation on every invocation and only tests the merged list for
        // emptiness.
        return checkConservation().isEmpty();
    }

    /** 위반 각각을 진단으로 변환한다. */
    public List<Diagnostic> conservationDiagnostics() {
        List<Diagnostic> out = new ArrayList<>();
        // Each violation becomes one diagnostic built with the string RunReport, in the same order
        // as checkConservation returns them.
        for (ConservationViolation cv : checkConservation()) {
            out.add(cv.toDiagnostic("RunReport"));
        }
        return List.copyOf(out);
    }

    /**
     * Null elements are rejected here with a message naming the field, ahead of List.copyOf, which
     * would also reject them but with a less specific error.
     */
    private static <T> List<T> copyList(List<T> src, String name) {
        if (src == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (T t : src) {
            if (t == null) {
                throw new IllegalArgumentException(name + " 에 null 원소가 있다");
            }
        }
        return List.copyOf(src);
    }

    /**
     * Rejects a null map or key, and copies each value through copyList, so a null line list or
     * null line fails with a message naming its key.
     */
    private static Map<DimensionId, List<String>> copySections(
            Map<DimensionId, List<String>> src) {
        if (src == null) {
            throw new IllegalArgumentException(
                    "dimensionSections 는 null 일 수 없다(없으면 빈 맵)");
        }
        Map<DimensionId, List<String>> copy = new LinkedHashMap<>();
        for (var e : src.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("dimensionSections 에 null 키가 있다");
            }
            copy.put(
                    e.getKey(),
                    copyList(e.getValue(), "dimensionSections[" + e.getKey() + "]"));
        }
        return Collections.unmodifiableMap(copy);
    }

    /** {@link RunReport} 빌더. */
    public static final class Builder {
        private RunStatus status;
        private List<ClassResult> classes = List.of();
        private List<ExclusionRecord> exclusions = List.of();
        private Counters counters = Counters.empty();
        private List<Diagnostic> diagnostics = List.of();
        private RunConservation conservation;
        private BranchLedger ledger;
        private List<String> frameworkProfile = List.of();
        private List<String> testClasspath = List.of();
        /**
         * Unlike the list fields, this defaults to a fresh mutable map because addDimensionSection
         * writes into it.
         */
        private Map<DimensionId, List<String>> dimensionSections = new LinkedHashMap<>();
        private String cacheMode = "";
        private CacheStats cacheStats;

        public Builder status(RunStatus v) {
            this.status = v;
            return this;
        }

        public Builder classes(List<ClassResult> v) {
            this.classes = v;
            return this;
        }

        public Builder exclusions(List<ExclusionRecord> v) {
            this.exclusions = v;
            return this;
        }

        public Builder counters(Counters v) {
            this.counters = v;
            return this;
        }

        public Builder diagnostics(List<Diagnostic> v) {
            this.diagnostics = v;
            return this;
        }

        public Builder conservation(RunConservation v) {
            this.conservation = v;
            return this;
        }

        public Builder ledger(BranchLedger v) {
            this.ledger = v;
            return this;
        }

        public Builder frameworkProfile(List<String> v) {
            this.frameworkProfile = v;
            return this;
        }

        public Builder testClasspath(List<String> v) {
            this.testClasspath = v;
            return this;
        }

        /** 디멘션 기여 섹션 전체를 설정한다(순서 보존). */
        public Builder dimensionSections(Map<DimensionId, List<String>> v) {
            if (v == null) {
                throw new IllegalArgumentException(
                        "dimensionSections 는 null 일 수 없다(없으면 빈 맵)");
            }
            // Storing a copy means later changes to the caller's map do not affect the builder,
            // and the copy stays mutable for addDimensionSection.
            this.dimensionSections = new LinkedHashMap<>(v);
            return this;
        }

        /** 단일 디멘션 기여 섹션을 추가한다. */
        public Builder addDimensionSection(DimensionId id, List<String> lines) {
            if (id == null) {
                throw new IllegalArgumentException("dimensionSection id 는 null 일 수 없다");
            }
            if (lines == null) {
                throw new IllegalArgumentException("dimensionSection lines 는 null 일 수 없다");
            }
            // An id already present is overwritten and keeps its original position in the
            // LinkedHashMap; the lines list is copied only when build runs.
            this.dimensionSections.put(id, lines);
            return this;
        }

        /** 분석 캐시의 모드와 통계. */
        public Builder cache(String mode, CacheStats stats) {
            this.cacheMode = mode;
            this.cacheStats = stats;
            return this;
        }

        /**
         * Each call builds an independent report; the section map is copied, so sections added
         * afterwards do not change reports already built.
         */
        public RunReport build() {
            return new RunReport(this);
        }
    }
}
