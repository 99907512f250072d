/*
 * Holds the complete plan for one generated unit test class and cannot be changed once built. It
 * covers the target, naming, harness, framework and JDK choices, cases, notes, imports, ledger
 * summary and plugin contributions. A Builder collects values through chainable setters, and
 * build() checks required fields and the uniqueness of test method names before it passes itself
 * to the private constructor. That constructor takes unmodifiable copies of every collection.
 * withContribution makes a new plan by copying every field into a fresh Builder, adding one
 * contribution and building again, so the same checks run again.
 */
package tgen.domain.plan;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.code.ImportDecl;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.TargetJdk;
import tgen.spi.ContributedCase;
import tgen.spi.DimensionId;
import tgen.spi.PlanFragment;

/**
 * 단위 테스트 클래스 전체 계획 — 불변 집계 루트. {@link Builder} 로 조립한다.
 */
public final class TestClassPlan {

    private final QualifiedName target;
    private final String packageName;
    private final String testClassName;
    private final HarnessSpec harness;
    private final JUnitVersion junit;
    private final TargetJdk targetJdk;
    /**
     * Never null: the Builder starts it as Optional.empty(), and its only setter wraps a non-null
     * value.
     */
    private final Optional<InstantiationSpec> receiver;
    private final List<TestCase> cases;
    private final List<TodoNote> classNotes;
    private final Charset outputCharset;
    /**
     * Insertion-ordered, with duplicates already dropped, because the Builder collects these into
     * a LinkedHashSet.
     */
    private final Set<String> suppressWarnings;
    /**
     * Unlike suppressWarnings, this list keeps duplicates exactly as they were added.
     */
    private final List<ImportDecl> carriedImports;
    private final Optional<MethodRef> unitMethod;
    private final String headerComment;
    private final LedgerSummary ledgerSummary;
    /** 플러그인 기여 차원 — 차원→기여. 수정 불가 맵이며 {@link #withContribution} 으로만 덧붙인다. */
    private final Map<DimensionId, PlanFragment> contributions;

    private TestClassPlan(final Builder builder) {
        this.target = builder.target;
        this.packageName = builder.packageName;
        this.testClassName = builder.testClassName;
        this.harness = builder.harness;
        this.junit = builder.junit;
        this.targetJdk = builder.targetJdk;
        this.receiver = builder.receiver;
        // List.copyOf detaches the plan from the Builder and makes the list unmodifiable, so a
        // Builder changed or reused after build() cannot alter an earlier plan.
        this.cases = List.copyOf(builder.cases);
        this.classNotes = List.copyOf(builder.classNotes);
        this.outputCharset = builder.outputCharset;
        // Copied into a new LinkedHashSet before wrapping, so iteration keeps insertion order and
        // later Builder edits do not show through the unmodifiable view.
        this.suppressWarnings = Collections.unmodifiableSet(new LinkedHashSet<>(builder.suppressWarnings));
        this.carriedImports = List.copyOf(builder.carriedImports);
        this.unitMethod = builder.unitMethod;
        this.headerComment = builder.headerComment;
        this.ledgerSummary = builder.ledgerSummary;
        // Same copy-then-wrap step as suppressWarnings, which keeps dimension order and cuts the
        // link to the Builder's map.
        this.contributions = Collections.unmodifiableMap(new LinkedHashMap<>(builder.contributions));
    }

    public QualifiedName target() {
        return target;
    }

    public String packageName() {
        return packageName;
    }

    public String testClassName() {
        return testClassName;
    }

    public HarnessSpec harness() {
        return harness;
    }

    public JUnitVersion junit() {
        return junit;
    }

    public TargetJdk targetJdk() {
        return targetJdk;
    }

    /** 수신자 생성 명세 — 지정하지 않았으면 비어 있다. */
    public Optional<InstantiationSpec> receiver() {
        return receiver;
    }

    public List<TestCase> cases() {
        return cases;
    }

    public List<TodoNote> classNotes() {
        return classNotes;
    }

    public Charset outputCharset() {
        return outputCharset;
    }

    public Set<String> suppressWarnings() {
        return suppressWarnings;
    }

    /** 그대로 옮겨 선언할 import 목록. */
    public List<ImportDecl> carriedImports() {
        return carriedImports;
    }

    /** 테스트 대상 메서드 — 지정하지 않았으면 비어 있다. */
    public Optional<MethodRef> unitMethod() {
        return unitMethod;
    }

    /** 단위 클래스 선언부 헤더 주석 블록(없으면 ""). */
    public String headerComment() {
        return headerComment;
    }

    /** 분기 현황 집계. */
    public LedgerSummary ledgerSummary() {
        return ledgerSummary;
    }

    /** 플러그인 기여 차원들. */
    public Map<DimensionId, PlanFragment> contributions() {
        return contributions;
    }

    /** 기여가 얹힌 새 계획 반환 — 같은 차원의 기존 기여는 교체된다. */
    public TestClassPlan withContribution(final DimensionId id, final PlanFragment fragment) {
        // Both arguments are checked before any copying, so a bad argument fails without building
        // anything.
        if (id == null) {
            throw new IllegalArgumentException("id 는 null 일 수 없다");
        }
        if (fragment == null) {
            throw new IllegalArgumentException("fragment 는 null 일 수 없다(없으면 PlanFragment.empty())");
        }
        // Goes through a Builder rather than the constructor so that build() runs again. Every
        // required field is already non-null in an existing plan, so in practice only a test
        // method name clash involving the new fragment's cases can throw here. A replaced
        // fragment's old cases are gone, so reusing their names does not clash.
        final Builder next = builder();
        next.target = target;
        next.packageName = packageName;
        next.testClassName = testClassName;
        next.harness = harness;
        next.junit = junit;
        next.targetJdk = targetJdk;
        next.receiver = receiver;
        next.cases.addAll(cases);
        next.classNotes.addAll(classNotes);
        next.outputCharset = outputCharset;
        next.suppressWarnings.addAll(suppressWarnings);
        next.carriedImports.addAll(carriedImports);
        next.unitMethod = unitMethod;
        next.headerComment = headerComment;
        next.ledgerSummary = ledgerSummary;
        // putAll copies the existing dimensions in order first. The following put on a key that is
        // already present replaces the fragment, and LinkedHashMap keeps that key's original
        // position. Example: dimensions A and B, then replacing A, gives A with the new fragment
        // followed by B.
        next.contributions.putAll(contributions);
        next.contributions.put(id, fragment);
        return next.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 빌더 — {@link #build()} 가 필수 값과 테스트 메서드 이름 중복을 검증한다. */
    public static final class Builder {

        private QualifiedName target;
        private String packageName;
        private String testClassName;
        private HarnessSpec harness;
        private JUnitVersion junit;
        private TargetJdk targetJdk;
        /**
         * Optional fields start empty; their setters reject null, so once set on this builder they
         * cannot be cleared again.
         */
        private Optional<InstantiationSpec> receiver = Optional.empty();
        private final List<TestCase> cases = new ArrayList<>();
        private final List<TodoNote> classNotes = new ArrayList<>();
        private Charset outputCharset;
        private final Set<String> suppressWarnings = new LinkedHashSet<>();
        private final List<ImportDecl> carriedImports = new ArrayList<>();
        private Optional<MethodRef> unitMethod = Optional.empty();
        /**
         * Starts as the empty string, which is why build() never has to check it, unlike the other
         * text fields.
         */
        private String headerComment = "";
        private LedgerSummary ledgerSummary;
        private final Map<DimensionId, PlanFragment> contributions = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder target(final QualifiedName value) {
            this.target = value;
            return this;
        }

        public Builder packageName(final String value) {
            this.packageName = value;
            return this;
        }

        public Builder testClassName(final String value) {
            this.testClassName = value;
            return this;
        }

        public Builder harness(final HarnessSpec value) {
            this.harness = value;
            return this;
        }

        public Builder junit(final JUnitVersion value) {
            this.junit = value;
            return this;
        }

        public Builder targetJdk(final TargetJdk value) {
            this.targetJdk = value;
            return this;
        }

        public Builder receiver(final InstantiationSpec value) {
            if (value == null) {
                throw new IllegalArgumentException("receiver 는 null 일 수 없다(없으면 호출하지 말 것)");
            }
            this.receiver = Optional.of(value);
            return this;
        }

        /**
         * Cases keep the order they were added in, and build() checks them for duplicate names in
         * that same order.
         */
        public Builder addCase(final TestCase testCase) {
            if (testCase == null) {
                throw new IllegalArgumentException("case 는 null 일 수 없다");
            }
            this.cases.add(testCase);
            return this;
        }

        public Builder addClassNote(final TodoNote note) {
            if (note == null) {
                throw new IllegalArgumentException("classNote 는 null 일 수 없다");
            }
            this.classNotes.add(note);
            return this;
        }

        public Builder outputCharset(final Charset value) {
            this.outputCharset = value;
            return this;
        }

        /**
         * A repeated warning is ignored by the set, and the first occurrence keeps its position.
         */
        public Builder addSuppressWarning(final String warning) {
            if (warning == null || warning.isEmpty()) {
                throw new IllegalArgumentException("suppressWarning 은 null·빈 문자열일 수 없다");
            }
            this.suppressWarnings.add(warning);
            return this;
        }

        public Builder addCarriedImport(final ImportDecl carriedImport) {
            if (carriedImport == null) {
                throw new IllegalArgumentException("carriedImport 는 null 일 수 없다");
            }
            this.carriedImports.add(carriedImport);
            return this;
        }

        public Builder unitMethod(final MethodRef value) {
            if (value == null) {
                throw new IllegalArgumentException("unitMethod 는 null 일 수 없다(없으면 호출하지 말 것)");
            }
            this.unitMethod = Optional.of(value);
            return this;
        }

        public Builder headerComment(final String value) {
            if (value == null) {
                throw new IllegalArgumentException("headerComment 는 null 일 수 없다(없으면 \"\")");
            }
            this.headerComment = value;
            return this;
        }

        public Builder ledgerSummary(final LedgerSummary value) {
            this.ledgerSummary = value;
            return this;
        }

        /** 기여 추가 — 같은 차원은 교체된다(null 금지). */
        public Builder addContribution(final DimensionId id, final PlanFragment fragment) {
            if (id == null) {
                throw new IllegalArgumentException("contribution id 는 null 일 수 없다");
            }
            if (fragment == null) {
                throw new IllegalArgumentException("contribution fragment 는 null 일 수 없다");
            }
            this.contributions.put(id, fragment);
            return this;
        }

        /**
         * Required fields are checked one at a time, and the first missing one throws
         * IllegalArgumentException. receiver, unitMethod, headerComment, the notes, the imports
         * and the contributions may all be left unset.
         */
        public TestClassPlan build() {
            if (target == null) {
                throw new IllegalArgumentException("target 은 필수다");
            }
            // packageName rejects only null, so an empty string passes; testClassName rejects both
            // null and the empty string.
            if (packageName == null) {
                throw new IllegalArgumentException("packageName 은 필수다(기본 패키지면 \"\")");
            }
            if (testClassName == null || testClassName.isEmpty()) {
                throw new IllegalArgumentException("testClassName 은 필수다(빈 문자열 불가)");
            }
            if (harness == null) {
                throw new IllegalArgumentException("harness 는 필수다");
            }
            if (junit == null) {
                throw new IllegalArgumentException("junit 은 필수다");
            }
            if (targetJdk == null) {
                throw new IllegalArgumentException("targetJdk 는 필수다");
            }
            if (outputCharset == null) {
                throw new IllegalArgumentException("outputCharset 은 필수다");
            }
            if (ledgerSummary == null) {
                throw new IllegalArgumentException("ledgerSummary 는 필수다");
            }
            // 테스트 메서드 이름은 기여 차원의 케이스까지 포함해 클래스 안에서 유일해야 한다.
            final Set<String> seen = new LinkedHashSet<>();
            // A single set spans both loops, so it catches a clash between two plain cases,
            // between a plain case and a contributed one, or between two dimensions. Example:
            // cases a and b plus a dimension contributing b fails in the second loop, and the
            // message names that dimension.
            for (final TestCase c : cases) {
                if (!seen.add(c.testMethodName())) {
                    throw new IllegalArgumentException(
                            "테스트 메서드 이름이 클래스 안에서 중복이다(R8-3): " + c.testMethodName());
                }
            }
            // Dimensions are checked in insertion order, so the error names the first dimension
            // whose case name has already been seen.
            for (final Map.Entry<DimensionId, PlanFragment> e : contributions.entrySet()) {
                for (final ContributedCase cc : e.getValue().cases()) {
                    if (!seen.add(cc.testMethodName())) {
                        throw new IllegalArgumentException("차원(" + e.getKey().value()
                                + ") 테스트 메서드 이름이 클래스 안에서 중복이다(R8-3): " + cc.testMethodName());
                    }
                }
            }
            return new TestClassPlan(this);
        }
    }
}
