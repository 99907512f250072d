/*
 * Chooses the test harness kind and style for a run from the detected framework profile and the
 * configured harness mode. selectRun switches on the mode string. The explicit modes check their
 * preconditions and, when those are not met, return a hard-failure decision that carries one ERROR
 * diagnostic. Auto, including a missing or unrecognised mode, tries Boot, then Spring with context
 * settings, then plain, collecting WARN and INFO notes that explain each step down. selectRun
 * never reads the strategy registry held by the instance; only strategyFor consults it.
 */
package tgen.algo.framework;

import java.util.ArrayList;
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
import tgen.domain.framework.SpringGeneration;
import tgen.domain.framework.SpringProfile;
import tgen.domain.plan.HarnessStyle;

/**
 * 하네스 선택 — 분석 프로파일 + 설정(test.harness)에서 결정적으로 계산되는 규칙.
 *
 * 모드별 결과:
 * - plain → PLAIN/NONE
 * - spring / spring-manual → 스프링 감지 + spring.context.* 설정 시 SPRING_CONTEXT,
 *   아니면 요구사항 미충족(하드 실패)
 * - boot → 조건 충족 시 SPRING_BOOT/BOOT_TEST, 아니면 요구사항 미충족(하드 실패)
 * - auto·미설정·그 밖의 값 → 감지 프로파일로 최선 선택 + 근거 진단
 */
public final class HarnessSelector {

    /**
     * One shared location for every diagnostic emitted here, because a harness decision has no
     * source position.
     */
    private static final SourceLocation NO_LOC = new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * Unmodifiable snapshot taken by List.copyOf, so later changes to the caller's list do not
     * affect lookups.
     */
    private final List<HarnessStrategy> registered;

    /** @param registered 전략 레지스트리(HarnessStrategies.standard() 등, 복사되어 보관된다) */
    public HarnessSelector(List<HarnessStrategy> registered) {
        if (registered == null) {
            throw new IllegalArgumentException("registered 는 null 일 수 없다");
        }
        // Each element is checked explicitly so that a null entry raises IllegalArgumentException
        // with a message, not the NullPointerException that List.copyOf throws.
        for (HarnessStrategy s : registered) {
            if (s == null) {
                throw new IllegalArgumentException("registered 에 null 원소가 있다");
            }
        }
        this.registered = List.copyOf(registered);
    }

    /**
     * 레지스트리에서 (kind, style) 로 전략을 찾는다. config.test.harness 와 무관하다.
     */
    public Optional<HarnessStrategy> strategyFor(HarnessKind kind, HarnessStyle style) {
        // Scans in registration order and returns the first strategy whose kind and style both
        // match. If a pair were registered twice, the later entry could never be returned. The
        // pairs in standard() are all distinct, so (SPRING_CONTEXT, RUNNER) always finds
        // SpringRunnerHarness.
        for (HarnessStrategy s : registered) {
            if (s.kind() == kind && s.style() == style) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    /**
     * 실행 하네스 선택. 설정 모드별 결정 규칙.
     */
    public HarnessDecision selectRun(FrameworkProfile profile, GeneratorConfig config) {
        // Both arguments are required; the mode comes from config.framework().harness().
        if (profile == null || config == null) {
            throw new IllegalArgumentException("profile·config 는 null 일 수 없다");
        }
        String mode = config.framework().harness();
        // A null mode becomes the empty string so the switch cannot throw. Empty, "auto" and any
        // unrecognised value all run auto. String cases are case-sensitive, so "Boot" also lands
        // in auto rather than in the explicit boot path.
        return switch (mode == null ? "" : mode) {
            // Plain mode never looks at the profile: it succeeds with no notes even when Spring or
            // Boot is detected.
            case "plain" -> plain(List.of());
            case "spring" -> explicitSpring(profile, config, false);
            case "spring-manual" -> explicitSpring(profile, config, true);
            case "boot" -> explicitBoot(profile, config);
            case "auto", "" -> auto(profile, config);
            default -> auto(profile, config);
        };
    }

    /** test.harness=spring / spring-manual — 스프링 감지 + 컨텍스트 설정이 전제다. */
    private HarnessDecision explicitSpring(FrameworkProfile p, GeneratorConfig c,
                                           boolean forceManual) {
        // Spring's outcome must be Ok and at least one of the context locations or classes must be
        // configured; if either is missing, the result is the hard failure.
        Optional<SpringProfile> sp = HarnessStrategies.spring(p);
        if (sp.isEmpty() || !HarnessStrategies.contextKnown(c)) {
            return requirementUnmet("test.harness=" + (forceManual ? "spring-manual" : "spring")
                    + " 의 조건(스프링 감지 + 컨텍스트 설정)이 충족되지 않았다");
        }
        // spring-manual forces MANUAL even when the runner or extension conditions would hold.
        if (forceManual) {
            return decide(HarnessKind.SPRING_CONTEXT, HarnessStyle.MANUAL, List.of());
        }
        // Plain "spring" picks its style with the same runner and extension tests that auto uses.
        HarnessStyle style = springContextStyle(p, sp.get());
        return decide(HarnessKind.SPRING_CONTEXT, style, List.of());
    }

    /** test.harness=boot — Boot 1.4+ · 테스트 모듈 · 메인 클래스 확정이 전제다. */
    private HarnessDecision explicitBoot(FrameworkProfile p, GeneratorConfig c) {
        // All four conditions must hold: the Boot outcome is Ok, the generation is not V1_LEGACY,
        // the test module is YES (UNKNOWN fails too), and the main class outcome is Ok. Context
        // settings are not checked for Boot.
        Optional<BootProfile> bp = HarnessStrategies.boot(p);
        if (bp.isEmpty() || bp.get().generation() == BootGeneration.V1_LEGACY
                || bp.get().testModulePresent() != Tri.YES
                || !(bp.get().mainClass() instanceof Outcome.Ok)) {
            return requirementUnmet("test.harness=boot 의 조건(Boot 1.4+ · 테스트 모듈 · 메인 클래스 확정)이 충족되지 않았다");
        }
        return decide(HarnessKind.SPRING_BOOT, HarnessStyle.BOOT_TEST, List.of());
    }

    /** test.harness=auto|미설정 — 감지 프로파일로 최선 선택, 부족하면 강등 진단을 남긴다. */
    private HarnessDecision auto(FrameworkProfile p, GeneratorConfig c) {
        // Notes collected here travel into whichever decision is returned, so a Boot downgrade
        // warning stays attached to a later Spring or plain result.
        List<Diagnostic> notes = new ArrayList<>();
        // Boot 우선: BOOT_TEST 조건 충족(1.4 이상 확인 + 테스트 모듈 + 메인 클래스 확정)
        Optional<BootProfile> bp = HarnessStrategies.boot(p);
        // A Boot outcome that is not Ok moves straight on to the Spring checks and adds no note.
        if (bp.isPresent()) {
            BootProfile b = bp.get();
            // 구 세대(Boot 1.0~1.3)는 BOOT_TEST 대상이 아니다.
            boolean bootUsable = b.generation() != BootGeneration.V1_LEGACY
                    && b.testModulePresent() == Tri.YES
                    && b.mainClass() instanceof Outcome.Ok;
            if (bootUsable) {
                return decide(HarnessKind.SPRING_BOOT, HarnessStyle.BOOT_TEST, notes);
            }
            // Boot was detected but failed a condition; the warning is recorded and selection
            // continues with Spring.
            notes.add(warn("FW-HARNESS-DEGRADED",
                    "Boot 가 감지되었으나 BOOT_TEST 조건(테스트 모듈·메인 클래스)이 충족되지 않아 강등한다"));
        }
        Optional<SpringProfile> sp = HarnessStrategies.spring(p);
        // Spring counts only when context settings exist. Example: test module YES, JUnit 4 and a
        // generation at or above V2_5 gives RUNNER. The same project on JUnit 5 with a generation
        // below V5 fails both checks and falls back to MANUAL.
        if (sp.isPresent() && HarnessStrategies.contextKnown(c)) {
            SpringProfile s = sp.get();
            // 실행기 가능: 2.5+ + JUnit4 → RUNNER / 5.0+ + JUnit5 → EXTENSION
            if (s.testModulePresent() == Tri.YES && HarnessStrategies.junit4(p)
                    && HarnessStrategies.springAtLeast(s, SpringGeneration.V2_5)) {
                return decide(HarnessKind.SPRING_CONTEXT, HarnessStyle.RUNNER, notes);
            }
            // Both JUnit checks read the same value, so at most one of RUNNER and EXTENSION can
            // match.
            if (s.testModulePresent() == Tri.YES && HarnessStrategies.junit5(p)
                    && HarnessStrategies.springAtLeast(s, SpringGeneration.V5)) {
                return decide(HarnessKind.SPRING_CONTEXT, HarnessStyle.EXTENSION, notes);
            }
            // 실행기/확장 조건 불충족 — 수동 컨텍스트 로딩으로 폴백
            notes.add(info("FW-HARNESS-MANUAL-SELECTED",
                    "실행기/확장 조건이 아니어서 수동 컨텍스트 로딩(MANUAL)을 선택한다"));
            // MANUAL needs only Spring detection and context settings; the test module may be NO
            // or UNKNOWN.
            return decide(HarnessKind.SPRING_CONTEXT, HarnessStyle.MANUAL, notes);
        }
        // Spring is resolved but neither context locations nor classes are configured.
        if (sp.isPresent()) {
            // 스프링 프로젝트로 보이나 spring.context.* 설정이 없다 → PLAIN으로 강등.
            notes.add(warn("FW-HARNESS-DEGRADED",
                    "스프링 프로젝트로 보이나 spring.context.locations 가 없어 순수 객체 방식으로 생성한다"));
            return decide(HarnessKind.PLAIN, HarnessStyle.NONE, notes);
        }
        // Only an Unresolved Spring outcome gets a hint to set spring.version; any other non-Ok
        // outcome reaches the final plain return without a Spring note.
        if (p.spring() instanceof Outcome.Unresolved) {
            notes.add(warn("FW-HARNESS-DEGRADED",
                    "스프링 세대를 판정하지 못함. spring.version 으로 지정할 수 있다"));
            return decide(HarnessKind.PLAIN, HarnessStyle.NONE, notes);
        }
        // Plain fallback; its notes may still hold a Boot downgrade warning.
        return decide(HarnessKind.PLAIN, HarnessStyle.NONE, notes);
    }

    /** SPRING_CONTEXT 의 스타일 결정 — 실행기/확장 조건 검사(실패 시 MANUAL). */
    private HarnessStyle springContextStyle(FrameworkProfile p, SpringProfile s) {
        // Mirrors the checks in auto; when changing a version threshold or JUnit rule, keep both
        // places in step.
        if (s.testModulePresent() == Tri.YES && HarnessStrategies.junit4(p)
                && HarnessStrategies.springAtLeast(s, SpringGeneration.V2_5)) {
            return HarnessStyle.RUNNER;
        }
        if (s.testModulePresent() == Tri.YES && HarnessStrategies.junit5(p)
                && HarnessStrategies.springAtLeast(s, SpringGeneration.V5)) {
            return HarnessStyle.EXTENSION;
        }
        // 컨텍스트가 알려졌으나 실행기 설치 불가 → 수동 로딩
        return HarnessStyle.MANUAL;
    }

    /**
     * Every ordinary decision passes false as the last flag; only requirementUnmet passes true.
     */
    private HarnessDecision decide(HarnessKind kind, HarnessStyle style,
                                   List<Diagnostic> notes) {
        return new HarnessDecision(kind, style, notes, false);
    }

    /**
     * Used only by plain mode, with an empty note list.
     */
    private HarnessDecision plain(List<Diagnostic> notes) {
        return new HarnessDecision(HarnessKind.PLAIN, HarnessStyle.NONE, notes, false);
    }

    /** 명시 설정의 요구사항 미충족 → 하드 실패(ERROR + requirementUnmet). */
    private HarnessDecision requirementUnmet(String msg) {
        // The ERROR diagnostic carries two reference tags. The decision reads PLAIN/NONE, and only
        // its true flag separates it from an ordinary plain result.
        Diagnostic d = new Diagnostic(Severity.ERROR,
                ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET"), msg, NO_LOC, "",
                List.of("DS-07", "IR-22"));
        return new HarnessDecision(HarnessKind.PLAIN, HarnessStyle.NONE, List.of(d), true);
    }

    /**
     * WARN notes carry one reference tag, while INFO notes from info() carry none.
     */
    private Diagnostic warn(String code, String msg) {
        return new Diagnostic(Severity.WARN, ReasonCode.of(code), msg, NO_LOC, "",
                List.of("IR-22"));
    }

    private Diagnostic info(String code, String msg) {
        return new Diagnostic(Severity.INFO, ReasonCode.of(code), msg, NO_LOC, "",
                List.of());
    }
}
