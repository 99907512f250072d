/*
 * Defines the five standard harness strategies and the shared predicates that both the strategies
 * and HarnessSelector use. Each strategy pairs a fixed kind and style with an applicability check
 * that reads the framework profile and config. That check returns yes, no or unknown, with an INFO
 * reason. Conditions are tested in a fixed order, so the reason given is the first one that fails.
 * A Spring or Boot outcome that is not Ok, or a test module state of UNKNOWN, gives unknown; a
 * confirmed absence gives no.
 */
package tgen.algo.framework;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.BootGeneration;
import tgen.domain.framework.BootProfile;
import tgen.domain.framework.FrameworkProfile;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.SpringGeneration;
import tgen.domain.framework.SpringProfile;
import tgen.domain.framework.Versioned;
import tgen.domain.plan.HarnessStyle;

/**
 * 표준 실행 하네스 전략 5개와 공용 판정 메서드.
 */
public final class HarnessStrategies {

    /**
     * Package-private location shared by every reason() diagnostic; it has no source position.
     */
    static final SourceLocation NO_LOC = new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * Holder of static members only; never instantiated.
     */
    private HarnessStrategies() {
    }

    /** 표준 전략 레지스트리(5개). */
    public static List<HarnessStrategy> standard() {
        // Immutable list. Each entry has a distinct kind and style pair, so the order does not
        // change what HarnessSelector.strategyFor finds.
        return List.of(
                new PlainObjectHarness(),
                new SpringManualContextHarness(),
                new SpringRunnerHarness(),
                new SpringExtensionHarness(),
                new BootTestHarness());
    }

    /** 스프링 세대 Versioned 의 값(Ok 가 아니면 empty). */
    static Optional<SpringProfile> spring(FrameworkProfile p) {
        // Unwraps the Ok outcome's Versioned wrapper to the inner profile. Every other outcome
        // becomes empty, which hides whether the version was unresolved or simply not found;
        // HarnessSelector.auto reads p.spring() directly when it needs that difference.
        if (p.spring() instanceof Outcome.Ok<Versioned<SpringProfile>> ok) {
            return Optional.of(ok.value().value());
        }
        return Optional.empty();
    }

    /** Boot 세대 Versioned 의 값(Ok 가 아니면 empty). */
    static Optional<BootProfile> boot(FrameworkProfile p) {
        // Same unwrapping for Boot; callers treat empty as the Boot generation not being known.
        if (p.boot() instanceof Outcome.Ok<Versioned<BootProfile>> ok) {
            return Optional.of(ok.value().value());
        }
        return Optional.empty();
    }

    /**
     * Exact comparison on the detected JUnit value; any value other than JUNIT4 and JUNIT5 makes
     * both junit4 and junit5 false, which rules out RUNNER and EXTENSION.
     */
    static boolean junit4(FrameworkProfile p) {
        return p.junit().value() == JUnitVersion.JUNIT4;
    }

    static boolean junit5(FrameworkProfile p) {
        return p.junit().value() == JUnitVersion.JUNIT5;
    }

    /** spring.context.locations/classes 중 하나라도 설정되었는가. */
    static boolean contextKnown(GeneratorConfig c) {
        // Either list being non-empty is enough; both must be empty for the context to count as
        // unknown.
        return !c.framework().springContextLocations().isEmpty()
                || !c.framework().springContextClasses().isEmpty();
    }

    /** 세대가 기준 이상인가(ordinal 비교 — 세대 상수 선언 순서가 곧 버전 순서, 추가 시 위치 주의). */
    static boolean springAtLeast(SpringProfile sp, SpringGeneration gen) {
        // Relies on declaration order: a generation constant inserted out of version order would
        // change every threshold check here and in HarnessSelector.
        return sp.generation().ordinal() >= gen.ordinal();
    }

    /** (INFO, code, msg) 진단(위치 없음). */
    static Diagnostic reason(ReasonCode code, String msg) {
        // Every applicability reason is INFO whether the verdict is yes, no or unknown, so
        // severity does not encode the verdict.
        return new Diagnostic(Severity.INFO, code, msg, NO_LOC, "", List.of());
    }

    /** PLAIN/NONE — 순수 객체 방식(항상 적용, 폴백). */
    static final class PlainObjectHarness implements HarnessStrategy {
        @Override
        public HarnessKind kind() {
            return HarnessKind.PLAIN;
        }

        @Override
        public HarnessStyle style() {
            return HarnessStyle.NONE;
        }

        @Override
        public Applicability applicability(FrameworkProfile p, GeneratorConfig c) {
            // Always yes with no reason, so this strategy is the fallback whatever the profile.
            return Applicability.yes();
        }
    }

    /** SPRING_CONTEXT/MANUAL — spring.context.* 설정의 수동 로딩(구 세대·실행기 조건 미충족 폴백). */
    static final class SpringManualContextHarness implements HarnessStrategy {
        @Override
        public HarnessKind kind() {
            return HarnessKind.SPRING_CONTEXT;
        }

        @Override
        public HarnessStyle style() {
            return HarnessStyle.MANUAL;
        }

        @Override
        public Applicability applicability(FrameworkProfile p, GeneratorConfig c) {
            // An unresolved Spring outcome gives unknown, not no. This strategy has no JUnit,
            // version or test-module requirement, only Spring detection and context settings.
            if (spring(p).isEmpty()) {
                return Applicability.unknown(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"),
                        "스프링 세대를 확정하지 못해 수동 컨텍스트 하네스를 쓸 수 없다"));
            }
            // A missing context configuration is a definite no.
            if (!contextKnown(c)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"),
                        "spring.context.locations/classes 가 없다"));
            }
            return Applicability.yes();
        }
    }

    /** SPRING_CONTEXT/RUNNER — SpringJUnit4ClassRunner(스프링 2.5+, JUnit4). */
    static final class SpringRunnerHarness implements HarnessStrategy {
        @Override
        public HarnessKind kind() {
            return HarnessKind.SPRING_CONTEXT;
        }

        @Override
        public HarnessStyle style() {
            return HarnessStyle.RUNNER;
        }

        @Override
        public Applicability applicability(FrameworkProfile p, GeneratorConfig c) {
            // Checks run in this order: Spring resolved, JUnit 4, generation at least V2_5, test
            // module, then context. Example: JUnit 4 below V2_5 reports the version reason even
            // when the context is also missing.
            Optional<SpringProfile> sp = spring(p);
            if (sp.isEmpty()) {
                return Applicability.unknown(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "스프링 세대 모름"));
            }
            if (!junit4(p)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "RUNNER 는 JUnit 4 전용"));
            }
            if (!springAtLeast(sp.get(), SpringGeneration.V2_5)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "SpringJUnit4ClassRunner 는 스프링 2.5 이상"));
            }
            // Test module NO gives no and UNKNOWN gives unknown, via the shared helper.
            if (sp.get().testModulePresent() != Tri.YES) {
                return applicabilityForTestModule(sp.get().testModulePresent());
            }
            // The context check runs last, so a project lacking both the test module and the
            // context reports the test-module reason.
            if (!contextKnown(c)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "컨텍스트 설정 없음"));
            }
            return Applicability.yes();
        }
    }

    /** SPRING_CONTEXT/EXTENSION — SpringExtension(스프링 5.0+, Jupiter). */
    static final class SpringExtensionHarness implements HarnessStrategy {
        @Override
        public HarnessKind kind() {
            return HarnessKind.SPRING_CONTEXT;
        }

        @Override
        public HarnessStyle style() {
            return HarnessStyle.EXTENSION;
        }

        @Override
        public Applicability applicability(FrameworkProfile p, GeneratorConfig c) {
            // Same order as the runner, with JUnit 5 and V5 in place of JUnit 4 and V2_5.
            Optional<SpringProfile> sp = spring(p);
            if (sp.isEmpty()) {
                return Applicability.unknown(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "스프링 세대 모름"));
            }
            if (!junit5(p)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "EXTENSION 은 Jupiter 전용"));
            }
            if (!springAtLeast(sp.get(), SpringGeneration.V5)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "SpringExtension 은 스프링 5.0 이상"));
            }
            if (sp.get().testModulePresent() != Tri.YES) {
                return applicabilityForTestModule(sp.get().testModulePresent());
            }
            if (!contextKnown(c)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "컨텍스트 설정 없음"));
            }
            return Applicability.yes();
        }
    }

    /** SPRING_BOOT/BOOT_TEST — @SpringBootTest(Boot 1.4+, 테스트 모듈, 메인 클래스 확정). */
    static final class BootTestHarness implements HarnessStrategy {
        @Override
        public HarnessKind kind() {
            return HarnessKind.SPRING_BOOT;
        }

        @Override
        public HarnessStyle style() {
            return HarnessStyle.BOOT_TEST;
        }

        @Override
        public Applicability applicability(FrameworkProfile p, GeneratorConfig c) {
            // Boot checks run in this order: outcome Ok, not legacy, test module, then main class.
            // Context settings play no part.
            Optional<BootProfile> bp = boot(p);
            if (bp.isEmpty()) {
                return Applicability.unknown(reason(
                        ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "Boot 세대 모름"));
            }
            // V1_LEGACY is rejected under its own reason code, whatever the test module or main
            // class.
            if (bp.get().generation() == BootGeneration.V1_LEGACY) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-UNSUPPORTED-BOOT-LEGACY"),
                        "Boot 1.0~1.3 은 BOOT_TEST 미지원(등급: 인식만)"));
            }
            if (bp.get().testModulePresent() != Tri.YES) {
                return applicabilityForTestModule(bp.get().testModulePresent());
            }
            // Any main class outcome that is not Ok gives a definite no, even an unresolved one.
            // This differs from the test-module case, where UNKNOWN maps to unknown.
            if (!(bp.get().mainClass() instanceof Outcome.Ok)) {
                return Applicability.no(reason(
                        ReasonCode.of("FW-BOOT-MAINCLASS-NOT-FOUND"), "메인 클래스를 확정하지 못함"));
            }
            return Applicability.yes();
        }
    }

    /** 테스트 모듈 3상태 → applicability 변환(UNKNOWN→unknown, 그 외→no). */
    private static Applicability applicabilityForTestModule(Tri testModule) {
        // Callers reach this helper only after seeing a value other than YES, so the branch below
        // in effect handles NO.
        if (testModule == Tri.UNKNOWN) {
            return Applicability.unknown(reason(
                    ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "스프링/Boot 테스트 모듈 유무 모름"));
        }
        return Applicability.no(reason(
                ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), "스프링/Boot 테스트 모듈 없음(확인됨)"));
    }
}
