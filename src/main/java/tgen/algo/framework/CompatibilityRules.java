/*
 * Implements the standard compatibility rules as small classes that each read the detected
 * framework profile and the generator config, and return Passed, Violated or NotEvaluated. Rules
 * obtain the Spring or Boot generation through helpers that succeed only on an Ok outcome. When
 * the generation is missing, a NotFound outcome means not applicable and passes, while any other
 * read failure becomes an INFO NotEvaluated diagnostic. JDK bounds come from CompatibilityFacts,
 * and standard() fixes the order in which rules are listed and therefore reported.
 */
package tgen.algo.framework;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.BootGeneration;
import tgen.domain.framework.BootProfile;
import tgen.domain.framework.FrameworkProfile;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.SpringGeneration;
import tgen.domain.framework.SpringProfile;
import tgen.domain.framework.Versioned;

/**
 * 표준 호환성 규칙 모음.
 */
public final class CompatibilityRules {

    /** 실제 소스 위치가 없는 진단에 쓰는 위치 */
    private static final SourceLocation NO_LOC = new SourceLocation("", 0, 0, Origin.INFERRED);

    private CompatibilityRules() {
    }

    /**
     * 표준 규칙을 평가 순서대로 돌려준다. 여러 규칙이 동시에 위반되면 이 순서대로 결과에 나열된다.
     */
    public static List<CompatibilityRule> standard() {
        // Rules read only the profile and config and never each other's results, so reordering
        // this list changes report order but not any verdict.
        return List.of(
                // CR-02: JUnit Jupiter 는 JDK 8 이상이 필요하다.
                new Cr02JupiterJdk(),
                // CR-03: target.jdk < 스프링 세대 JDK 하한
                new Cr03SpringJdk(),
                // CR-04: target.jdk < Boot 세대 JDK 하한
                new Cr04BootJdk(),
                // CR-05: 컨텍스트 하네스 의도 + JUnit 5 + SpringExtension 이 없는 스프링 세대
                new Cr05JupiterSpringExtension(),
                // CR-06: Boot 세대와 스프링 세대가 짝이 맞지 않음(WARN)
                new Cr06BootSpringMismatch(),
                // CR-07: test.harness=boot + Boot 1.3 이하
                new Cr07HarnessBootLegacy(),
                // CR-11: 컨텍스트 하네스 의도 + JUnit 4 + 스프링 7(WARN)
                new Cr11Spring7Junit4Deprecated(),
                // CR-12: 컨텍스트 하네스 의도 + Jupiter + 스프링 7(WARN)
                new Cr12Spring7JupiterVersion(),
                // CR-14: 자바 설정 클래스 지정 + 스프링 3 미만
                new Cr14JavaConfigPreSpring3());
    }

    // === 프로파일 판독 보조 ===

    /** target.jdk 의 feature 번호 */
    private static int targetFeature(FrameworkProfile p) {
        // Reads value() of the target JDK and returns its feature number.
        return p.targetJdk().value().level().feature();
    }

    private static boolean isJupiter(FrameworkProfile p) {
        // Any JUnit value other than JUNIT5 counts as non-Jupiter, which is how CR-11 selects the
        // JUnit 4 case.
        return p.junit().value() == JUnitVersion.JUNIT5;
    }

    /** 컨텍스트를 띄우는 하네스 의도인가(plain·spring-manual 이 아님) — CR-05/CR-11/CR-12의 적용 조건 */
    private static boolean contextHarnessIntended(GeneratorConfig c) {
        // Every harness string except the two excluded ones counts as context-intended, including
        // "boot"; a null harness also counts, since "plain".equals(null) is false.
        String h = c.framework().harness();
        return !"plain".equals(h) && !"spring-manual".equals(h);
    }

    /**
     * ERROR and WARN diagnostics differ only in severity; both use NO_LOC because the rules judge
     * the profile as a whole rather than a source line.
     */
    private static Diagnostic error(ReasonCode code, String msg, List<String> reqs) {
        return new Diagnostic(Severity.ERROR, code, msg, NO_LOC, "", reqs);
    }

    private static Diagnostic warn(ReasonCode code, String msg, List<String> reqs) {
        return new Diagnostic(Severity.WARN, code, msg, NO_LOC, "", reqs);
    }

    /**
     * NotEvaluated reasons are INFO with the shared FW_COMPAT_NOT_EVALUATED code and no
     * requirement labels, so the why text is the only thing telling which rule and axis failed.
     */
    private static Diagnostic notEval(String msg) {
        return new Diagnostic(Severity.INFO, ReasonCodes.FW_COMPAT_NOT_EVALUATED, msg, NO_LOC, "", List.of());
    }

    /**
     * CR-02: JUnit 5(Jupiter)인데 target.jdk 가 Jupiter 의 JDK 하한 미만이면 ERROR.
     */
    static final class Cr02JupiterJdk implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-02";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Example: JUNIT5 with target feature 7 gives 7 < 8 and an ERROR. With JUnit 4, the &&
            // short-circuits and targetFeature is never read.
            if (isJupiter(p) && targetFeature(p) < CompatibilityFacts.JUPITER_JDK_LOWER_BOUND) {
                return new RuleOutcome.Violated(
                        error(ReasonCodes.FW_COMPAT_CR_02,
                                "JUnit 5(Jupiter)는 JDK " + CompatibilityFacts.JUPITER_JDK_LOWER_BOUND
                                        + " 이상이 필요한데 target.jdk 가 " + targetFeature(p)
                                        + " 다. junit.version=4 로 바꾸거나 target.jdk 를 확인하라.",
                                List.of("R24-3", "R5-3")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-03: target.jdk 가 스프링 세대의 JDK 하한 미만이면 ERROR.
     */
    static final class Cr03SpringJdk implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-03";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Example: Spring V5 has bound 8, so target 7 gives 8 > 7 and an ERROR. Target 8
            // passes, because equality meets the bound.
            Optional<SpringGeneration> gen = springGen(p.spring());
            if (gen.isEmpty()) {
                // A NotFound spring axis passes as not applicable; any other non-Ok outcome yields
                // NotEvaluated with this text.
                return springNotApplicableOrNotEval(p.spring(), "CR-03: 스프링 세대 모름");
            }
            int bound = CompatibilityFacts.springJdkLowerBound(gen.get());
            if (bound > targetFeature(p)) {
                return new RuleOutcome.Violated(error(ReasonCodes.FW_COMPAT_CR_03,
                        "스프링 " + gen.get() + " 는 JDK " + bound + " 이상이 필요한데 target.jdk 가 "
                                + targetFeature(p) + " 다. 둘 중 하나가 틀렸다(감지 근거를 확인하라).",
                        List.of("C-01")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-04: target.jdk 가 Boot 세대의 JDK 하한 미만이면 ERROR.
     */
    static final class Cr04BootJdk implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-04";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            Optional<BootGeneration> gen = bootGen(p.boot());
            if (gen.isEmpty()) {
                return bootNotApplicableOrNotEval(p.boot(), "CR-04: Boot 세대 모름");
            }
            // Example: Boot V2 has bound 8, so target 11 passes and target 7 fails with the CR-04
            // code.
            int bound = CompatibilityFacts.bootJdkLowerBound(gen.get());
            if (bound > targetFeature(p)) {
                return new RuleOutcome.Violated(error(ReasonCodes.FW_COMPAT_CR_04,
                        "Spring Boot " + gen.get() + " 는 JDK " + bound + " 이상이 필요한데 target.jdk 가 "
                                + targetFeature(p) + " 다. 둘 중 하나가 틀렸다(감지 근거를 확인하라).",
                        List.of("C-19")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-05: test.harness 가 컨텍스트 의도인데 junit.version=5 이고 스프링 세대에 SpringExtension 이 없으면 ERROR.
     * test.harness=plain|spring-manual 이면 적용하지 않는다.
     */
    static final class Cr05JupiterSpringExtension implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-05";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Passes unless both JUnit 5 and a context harness apply; either condition alone makes
            // the rule not applicable.
            if (!(isJupiter(p) && contextHarnessIntended(c))) {
                return new RuleOutcome.Passed();
            }
            Optional<SpringGeneration> gen = springGen(p.spring());
            if (gen.isEmpty()) {
                return springNotApplicableOrNotEval(p.spring(), "CR-05: 스프링 세대 모름");
            }
            // Compares enum declaration order: any SpringGeneration declared before V5 is treated
            // as lacking SpringExtension, and V5 itself passes.
            if (gen.get().ordinal() < CompatibilityFacts.SPRING_EXTENSION_MIN_GENERATION_ORDINAL) {
                return new RuleOutcome.Violated(error(ReasonCodes.FW_COMPAT_CR_05,
                        "스프링 " + gen.get() + " 에는 JUnit 5 연동(SpringExtension)이 없다. junit.version=4 로 하거나 test.harness=plain/spring-manual 로 하라.",
                        List.of("R2-4")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-06: Boot 세대가 기반으로 하는 스프링 세대와 감지된 스프링 세대가 다르면 WARN.
     */
    static final class Cr06BootSpringMismatch implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-06";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            Optional<BootGeneration> boot = bootGen(p.boot());
            Optional<SpringGeneration> spring = springGen(p.spring());
            // Unlike CR-03, a failed read passes here instead of becoming NotEvaluated.
            if (boot.isEmpty() || spring.isEmpty()) {
                return new RuleOutcome.Passed(); // 불명 축은 CR-03/CR-04에서 평가 불가로 처리된다
            }
            SpringGeneration expected = expectedSpringFor(boot.get());
            // Example: Boot V2 expects Spring V5, so a detected V6 produces this WARN; it does not
            // make hasErrors true.
            if (expected != spring.get()) {
                return new RuleOutcome.Violated(warn(ReasonCodes.FW_COMPAT_CR_06,
                        "Spring Boot " + boot.get() + " 는 스프링 " + expected + " 를 기반으로 하는데 감지된 스프링은 "
                                + spring.get() + " 다. 빌드 경로에 다른 버전의 jar 가 섞였을 수 있다.",
                        List.of("C-19")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-07: test.harness=boot 인데 Boot 세대가 V1_LEGACY(1.3 이하)면 ERROR.
     */
    static final class Cr07HarnessBootLegacy implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-07";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Only the exact value "boot" triggers the rule; a null harness passes because the
            // literal is the receiver of equals.
            if (!"boot".equals(c.framework().harness())) {
                return new RuleOutcome.Passed();
            }
            Optional<BootGeneration> gen = bootGen(p.boot());
            if (gen.isEmpty()) {
                return bootNotApplicableOrNotEval(p.boot(), "CR-07: Boot 세대 모름");
            }
            // Only V1_LEGACY fails; Boot V1 passes this rule, even though both share the JDK bound
            // 6.
            if (gen.get() == BootGeneration.V1_LEGACY) {
                return new RuleOutcome.Violated(error(ReasonCodes.FW_COMPAT_CR_07,
                        "Boot 1.3 이하의 테스트 애너테이션은 지원하지 않는다(등급: 인식만). test.harness=plain 또는 spring-manual 로 하라.",
                        List.of("R2-4")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-11: 컨텍스트 하네스 의도 + JUnit 4 + 스프링 7 이상이면 WARN(JUnit 4 지원 사용 중단).
     */
    static final class Cr11Spring7Junit4Deprecated implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-11";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // The rule proceeds only for a non-JUNIT5 JUnit combined with a context-starting
            // harness.
            if (isJupiter(p) || !contextHarnessIntended(c)) {
                return new RuleOutcome.Passed();
            }
            Optional<SpringGeneration> gen = springGen(p.spring());
            if (gen.isEmpty()) {
                return new RuleOutcome.Passed(); // 불명 축은 CR-03에서 평가 불가로 처리된다
            }
            // Only V7_PLUS warns; JUnit 4 on V6 passes.
            if (gen.get() == SpringGeneration.V7_PLUS) {
                return new RuleOutcome.Violated(warn(ReasonCodes.FW_COMPAT_CR_11,
                        "스프링 7.0 에서 JUnit 4 지원이 사용 중단되었다(아직 제거는 아님). junit.version=5 를 권장한다.",
                        List.of("R2-4")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-12: 컨텍스트 하네스 의도 + Jupiter + 스프링 7 이상이면 WARN. 클래스패스의 Jupiter 버전은 알 수 없으므로 확인을 권고한다.
     */
    static final class Cr12Spring7JupiterVersion implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-12";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Shares CR-05's entry condition, so a Jupiter context setup on V7_PLUS gets this
            // warning in addition to CR-05's verdict.
            if (!(isJupiter(p) && contextHarnessIntended(c))) {
                return new RuleOutcome.Passed();
            }
            Optional<SpringGeneration> gen = springGen(p.spring());
            if (gen.isEmpty()) {
                return new RuleOutcome.Passed(); // 불명 축은 CR-03/CR-05에서 평가 불가로 처리된다
            }
            if (gen.get() == SpringGeneration.V7_PLUS) {
                return new RuleOutcome.Violated(warn(ReasonCodes.FW_COMPAT_CR_12,
                        "스프링 7 의 SpringExtension 은 JUnit Jupiter 6.0 이상을 요구한다. 클래스패스의 Jupiter 버전을 확인하라(현재 모름).",
                        List.of("R2-4")));
            }
            return new RuleOutcome.Passed();
        }
    }

    /**
     * CR-14: 자바 설정 클래스(spring.context.classes) 지정 + 스프링 세대 3.0 미만이면 ERROR.
     */
    static final class Cr14JavaConfigPreSpring3 implements CompatibilityRule {

        @Override
        public String id() {
            return "CR-14";
        }

        @Override
        public RuleOutcome evaluate(FrameworkProfile p, GeneratorConfig c) {
            // Applies only when at least one context class is configured; an empty list passes
            // regardless of Spring generation.
            if (c.framework().springContextClasses().isEmpty()) {
                return new RuleOutcome.Passed();
            }
            Optional<SpringGeneration> gen = springGen(p.spring());
            if (gen.isEmpty()) {
                return springNotApplicableOrNotEval(p.spring(), "CR-14: 스프링 세대 모름");
            }
            // Any generation declared before V3 in SpringGeneration fails; V3 and anything
            // declared after it pass.
            if (gen.get().ordinal() < SpringGeneration.V3.ordinal()) {
                return new RuleOutcome.Violated(error(ReasonCodes.FW_COMPAT_CR_14,
                        "자바 설정 클래스는 스프링 3.0 이상에서만 쓸 수 있다. spring.context.locations(XML)로 지정하라.",
                        List.of("C-02")));
            }
            return new RuleOutcome.Passed();
        }
    }

    // === 프로파일 읽기 헬퍼 — Ok 일 때만 세대를 꺼낸다 ===

    private static Optional<SpringGeneration> springGen(Outcome<Versioned<SpringProfile>> o) {
        // Unwraps Outcome, then Versioned, then the profile's generation. Every other Outcome
        // variant, NotFound included, yields empty, so the caller must re-examine the outcome to
        // tell them apart.
        if (o instanceof Outcome.Ok<Versioned<SpringProfile>> ok) {
            return Optional.of(ok.value().value().generation());
        }
        return Optional.empty();
    }

    private static Optional<BootGeneration> bootGen(Outcome<Versioned<BootProfile>> o) {
        if (o instanceof Outcome.Ok<Versioned<BootProfile>> ok) {
            return Optional.of(ok.value().value().generation());
        }
        return Optional.empty();
    }

    /**
     * 세대를 모를 때의 판정: NotFound(해당 없음)면 Passed, 그 밖의 판독 실패는 NotEvaluated.
     */
    private static RuleOutcome springNotApplicableOrNotEval(Outcome<Versioned<SpringProfile>> o, String why) {
        // This is where NotFound and other failures split: NotFound passes the rule, and any other
        // non-Ok variant yields NotEvaluated carrying why as its message.
        if (o instanceof Outcome.NotFound) return new RuleOutcome.Passed();
        return new RuleOutcome.NotEvaluated(notEval(why));
    }

    private static RuleOutcome bootNotApplicableOrNotEval(Outcome<Versioned<BootProfile>> o, String why) {
        // Same split for the Boot axis, used by CR-04 and CR-07.
        if (o instanceof Outcome.NotFound) return new RuleOutcome.Passed();
        return new RuleOutcome.NotEvaluated(notEval(why));
    }

    /** Boot 세대가 기반으로 하는 스프링 세대(CR-06용). 미처리 세대는 예외(추정 금지) */
    private static SpringGeneration expectedSpringFor(BootGeneration boot) {
        // boot is never null here, because bootGen wraps the generation with Optional.of, which
        // rejects null. Both V1 generations expect Spring V4.
        switch (boot) {
            case V1_LEGACY:
            case V1:
                return SpringGeneration.V4;
            case V2:
                return SpringGeneration.V5;
            case V3:
                return SpringGeneration.V6;
            case V4_PLUS:
                return SpringGeneration.V7_PLUS;
            default:
                throw new IllegalStateException("미처리 Boot 세대: " + boot);
        }
    }
}
