/*
 * Compares each parsed source type with its compiled class from the classpath index and reports
 * every mismatch as a diagnostic. matchType looks the class up by name. When it is found, pair
 * lines up methods by name and parameter count, reports class-only methods and compares constant
 * field values. The two remaining methods work on totals the caller gathers from many matches:
 * buildPathCheckWarning flags a build path where half or more of the types lack a class, and
 * estimateTargetJdk turns class-file majors into a JDK feature level. The only state is the index
 * given at construction.
 */
package tgen.algo.resolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.FieldModel;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.framework.JdkLevel;
import tgen.spi.ClasspathIndex;

/**
 * 소스 타입과 classpath 의 class 를 매칭한다 — 메소드 쌍 매칭, 필드 상수 비교,
 * 빌드 경로 설정 점검, 대상 JDK 추정.
 */
public final class SourceClassMatcher {

    /** class major 에서 기능번호를 얻는 차이값(52→8, 61→17). */
    private static final int MAJOR_TO_FEATURE_OFFSET = 44;
    /** 테스트를 돌릴 수 있는 최소 기능번호. */
    private static final int MIN_RUNNABLE_FEATURE = 5;

    /**
     * matchType queries this index directly, unlike ResolveSupport.lookup, so a class is never
     * taken from source models here.
     */
    private final ClasspathIndex classpath;

    public SourceClassMatcher(ClasspathIndex classpath) {
        if (classpath == null) throw new IllegalArgumentException("classpath 는 null 일 수 없다");
        this.classpath = classpath;
    }

    /** 매칭 상태. */
    public enum TypeMatchKind {
        /** 짝 class 를 찾아 메소드 쌍으로 매칭했다. */
        PAIRED,
        /** 색인에 짝 class 가 없다. */
        NO_CLASS,
        /** 짝 class 유무를 판정할 수 없다. */
        UNKNOWN
    }

    /**
     * {@link #matchType} 의 결과.
     *
     * @param kind 매칭 상태
     * @param diagnostics 이 소스 타입의 매칭 진단
     * @param classMajor class 파일 major(PAIRED 일 때만 채워진다)
     * @param ambiguousMethods 오버로드 후보가 여럿이고 미해석 파라미터가 있어 쌍을 정하지 못한 메소드
     */
    public record TypeMatchResult(TypeMatchKind kind,
                                  List<Diagnostic> diagnostics,
                                  java.util.OptionalInt classMajor,
                                  List<MethodRef> ambiguousMethods) {
        /**
         * classMajor is stored as given. The two lists are copied, so a null list or a null
         * element throws NullPointerException from List.copyOf.
         */
        public TypeMatchResult {
            diagnostics = List.copyOf(diagnostics);
            ambiguousMethods = List.copyOf(ambiguousMethods);
        }
    }

    /**
     * 소스 {@link TypeModel} 한 개를 classpath 와 매칭한다.
     *
     * <ul>
     *   <li>Ok → PAIRED + 메소드·필드 매칭 진단 + classMajor</li>
     *   <li>NotFound → NO_CLASS + WARN 진단</li>
     *   <li>그 외 → UNKNOWN + INFO 진단</li>
     * </ul>
     *
     * @param sourceType 소스에서 파싱한 타입 모델
     * @return 매칭 결과
     */
    public TypeMatchResult matchType(TypeModel sourceType) {
        if (sourceType == null) throw new IllegalArgumentException("sourceType 은 null 일 수 없다");
        // Three cases are told apart. Ok pairs the types, NotFound means the class is absent, and
        // any other outcome only says that its presence cannot be decided.
        Outcome<TypeModel> found = classpath.find(sourceType.name());
        if (found instanceof Outcome.Ok<TypeModel> ok) {
            return pair(sourceType, ok.value());
        }
        if (found instanceof Outcome.NotFound) {
            Diagnostic d = ResolveSupport.diag(Severity.WARN, ReasonCodes.MATCH_NO_CLASS,
                    "짝 class 가 없다(색인 COMPLETE) — 소스만으로 계속한다: "
                            + sourceType.name().sourceName(), sourceType.name().sourceName());
            // With no class there is no major and nothing ambiguous, and the WARN lets work go on
            // from source alone.
            return new TypeMatchResult(TypeMatchKind.NO_CLASS, List.of(d), java.util.OptionalInt.empty(), List.of());
        }
        Diagnostic d = ResolveSupport.diag(Severity.INFO, ReasonCodes.MATCH_UNKNOWN,
                "색인이 불완전해 짝 class 유무를 모른다(집계만): " + sourceType.name().sourceName(),
                sourceType.name().sourceName());
        return new TypeMatchResult(TypeMatchKind.UNKNOWN, List.of(d), java.util.OptionalInt.empty(), List.of());
    }

    /** (메소드명, 파라미터 개수) 키로 메소드를 매칭하고 필드 상수를 비교한다. */
    private TypeMatchResult pair(TypeModel source, TypeModel cls) {
        List<Diagnostic> diags = new java.util.ArrayList<>();
        List<MethodRef> ambiguous = new java.util.ArrayList<>();
        // class 메소드 키 → 후보 (합성/브리지 제외)
        Map<String, List<MethodModel>> classByKey = new HashMap<>();
        // A class whose source declares no constructor has the compiler's implicit one (JLS 8.8.9,
        // as HierarchyService takes it); the parser records none, but it is not class-only.
        boolean implicitCtor = HierarchyService.hasImplicitConstructor(source);
        for (MethodModel cm : cls.methods()) {
            // Synthetic and bridge methods are left out because they have no counterpart in
            // source; kept in, they would be reported as class-only methods.
            if (cm.synthetic() || cm.bridge() || (implicitCtor && cm.kind() == MethodKind.CONSTRUCTOR)) continue;
            classByKey.computeIfAbsent(key(cm), k -> new java.util.ArrayList<>()).add(cm);
        }
        // 키별로 쌍이 된 소스 메소드 수
        Map<String, Integer> matchedClassKeyCount = new HashMap<>();

        for (MethodModel sm : source.methods()) {
            // Matching uses name and arity only: foo(String) and foo(int) both map to "foo/1" and
            // share one candidate list.
            String k = key(sm);
            List<MethodModel> candidates = classByKey.getOrDefault(k, List.of());
            // A source method whose key has no class candidate is reported as WARN and then
            // skipped.
            if (candidates.isEmpty()) {
                diags.add(ResolveSupport.diag(Severity.WARN, ReasonCodes.MATCH_METHOD_NOT_IN_CLASS,
                        "소스 메소드가 class 에 없다(낡은 빌드일 수 있다): "
                                + source.name().sourceName() + "#" + sm.ref().name(),
                        sm.ref().name()));
                continue;
            }
            // 같은 키의 오버로드가 여럿인데 파라미터 타입이 미해석이면 구분할 수 없다
            if (candidates.size() > 1 && hasUnresolvedParam(sm)) {
                ambiguous.add(sm.ref());
                continue;
            }
            matchedClassKeyCount.merge(k, 1, Integer::sum);
        }

        // 키별로 소스보다 class 에 더 많은 메소드는 class 에만 있는 메소드로 하나씩 진단한다
        for (Map.Entry<String, List<MethodModel>> e : classByKey.entrySet()) {
            // Surplus is judged by count, not by identity. countSourceMethods counts every source
            // method with the key, ambiguous ones included, and class candidates from that index
            // onward are reported. For example, a class with three foo/1 and a source with two
            // gives an INFO only for the third class candidate in list order.
            int sourceHave = countSourceMethods(source, e.getKey());
            for (int i = sourceHave; i < e.getValue().size(); i++) {
                MethodModel cm = e.getValue().get(i);
                diags.add(ResolveSupport.diag(Severity.INFO, ReasonCodes.MATCH_CLASS_ONLY_METHOD,
                        "class 에만 있는 메소드(대상 아님): "
                                + cls.name().sourceName() + "#" + cm.ref().name(),
                        cm.ref().name()));
            }
        }

        // 필드 상수 비교
        Map<String, FieldModel> classFields = new HashMap<>();
        for (FieldModel cf : cls.fields()) classFields.put(cf.name(), cf);
        for (FieldModel sf : source.fields()) {
            FieldModel cf = classFields.get(sf.name());
            // Only names present on both sides are compared. Source-only fields are skipped here,
            // and class-only fields are never visited.
            if (cf == null) continue;
            Optional<ConstantValue> sv = sf.constantValue();
            Optional<ConstantValue> cv = cf.constantValue();
            // A difference is reported only when both sides carry a constant value. A field that
            // is constant on one side only raises nothing.
            if (sv.isPresent() && cv.isPresent() && !sv.get().equals(cv.get())) {
                diags.add(ResolveSupport.diag(Severity.WARN, ReasonCodes.MATCH_CONSTANT_DIFF,
                        "상수 값이 소스와 class 에서 다르다(소스를 믿는다): "
                                + source.name().sourceName() + "." + sf.name()
                                + " 소스=" + sv.get() + " class=" + cv.get(), sf.name()));
            }
        }
        // PAIRED is returned even if every method was missing or ambiguous; such mismatches appear
        // only as diagnostics.
        return new TypeMatchResult(TypeMatchKind.PAIRED, diags, cls.classFileMajor(), ambiguous);
    }

    /**
     * 빌드 경로 설정 점검용 집계 진단을 만든다 — 소스 타입의 절반 이상에 짝 class 가 없으면 WARN.
     *
     * @param noClassCount 짝 class 가 없는 타입 수
     * @param totalTypes 매칭한 소스 타입 총수
     * @return 경고 진단, 기준에 못 미치면 empty
     */
    public Optional<Diagnostic> buildPathCheckWarning(int noClassCount, int totalTypes) {
        if (noClassCount < 0 || totalTypes < 0) {
            throw new IllegalArgumentException("개수는 음수일 수 없다");
        }
        // Half or more triggers the warning. For 3 of 6, 6 < 6 is false, so a WARN is returned;
        // for 2 of 5, 4 < 5, so the result is empty. A total of zero always gives empty.
        if (totalTypes <= 0 || noClassCount * 2 < totalTypes) return Optional.empty();
        return Optional.of(ResolveSupport.diag(Severity.WARN, ReasonCodes.MATCH_NO_CLASS,
                "소스 타입의 절반 이상(" + noClassCount + "/" + totalTypes
                        + ")에 짝 class 가 없다 — 빌드 경로 설정을 점검하라", "(summary)"));
    }

    /**
     * 관측한 class major 들의 최댓값으로 대상 JDK 기능번호를 추정한다.
     *
     * @param classMajors 대상 타입 class 파일 major 들
     * @return 추정한 JdkLevel, major 가 없으면 NotFound, 최소 기능번호 미만이면 Unsupported
     */
    public Outcome<JdkLevel> estimateTargetJdk(List<Integer> classMajors) {
        if (classMajors == null) throw new IllegalArgumentException("classMajors 는 null 일 수 없다");
        // An empty list cannot produce a level, so the caller is told to set target.jdk directly.
        if (classMajors.isEmpty()) {
            return new Outcome.NotFound<>("대상 JDK 추정용 class 가 없다 — target.jdk 를 직접 지정하라",
                    List.of("class 출력 디렉터리"));
        }
        // The highest major decides: majors [52, 61] give a maximum of 61 and a feature of 61 - 44
        // = 17.
        int maxMajor = classMajors.stream().mapToInt(Integer::intValue).max().orElseThrow();
        int feature = maxMajor - MAJOR_TO_FEATURE_OFFSET;
        // Below feature 5 (major 48 gives 4, for example) the level is not raised automatically.
        // An ERROR diagnostic is wrapped in Unsupported instead.
        if (feature < MIN_RUNNABLE_FEATURE) {
            Diagnostic why = ResolveSupport.diag(Severity.ERROR, ReasonCodes.CFG_TARGET_JDK_BELOW_MIN,
                    "class 가 " + feature + " 수준(major " + maxMajor + ")으로 컴파일되어 있다 — "
                            + "테스트를 돌릴 JDK(" + MIN_RUNNABLE_FEATURE + " 이상)를 직접 지정하라(자동으로 올리지 않는다)",
                    "target.jdk");
            return new Outcome.Unsupported<>(why);
        }
        return new Outcome.Ok<>(new JdkLevel(feature));
    }

    private static String key(MethodModel m) {
        // A two-argument run gives "run/2"; the return type and the parameter types play no part
        // in the key.
        return m.ref().name() + "/" + m.parameters().size();
    }

    private static int countSourceMethods(TypeModel source, String key) {
        int n = 0;
        for (MethodModel sm : source.methods()) if (key(sm).equals(key)) n++;
        return n;
    }

    /** 파라미터 타입에 미해석 참조가 하나라도 있으면 true. */
    private static boolean hasUnresolvedParam(MethodModel m) {
        // Returns true as soon as one parameter type is an UnresolvedTypeRef, so a method with no
        // parameters always gives false.
        return m.parameters().stream().anyMatch(p -> p.type() instanceof tgen.domain.code.UnresolvedTypeRef);
    }
}
