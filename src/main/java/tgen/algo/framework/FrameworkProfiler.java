/*
 * Infers a framework profile from a classpath index and generator settings through a fixed chain
 * of detectors. Spring is resolved first and Boot may reuse its result. The EE namespace and JUnit
 * version then read both outcomes, while SqlMap dialects are detected on their own. Each detector
 * takes an explicit config value first, then probes marker classes through MarkerClassTable's
 * three-valued answer, so a confirmed absence becomes NotFound and an incomplete index becomes
 * Unresolved. The assembled profile goes once to the HarnessSelector with a placeholder harness,
 * and the selector's choice is written into a second, final profile.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.BootGeneration;
import tgen.domain.framework.BootProfile;
import tgen.domain.framework.DbType;
import tgen.domain.framework.DetectionEvidence;
import tgen.domain.framework.EeNamespace;
import tgen.domain.framework.FrameworkProfile;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.SourceLevel;
import tgen.domain.framework.SpringGeneration;
import tgen.domain.framework.SpringProfile;
import tgen.domain.framework.TargetJdk;
import tgen.domain.framework.ValueSource;
import tgen.domain.framework.VersionString;
import tgen.domain.framework.Versioned;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.spi.ClasspathIndex;

/**
 * 클래스패스 색인과 설정으로 프레임워크 프로필(Spring/Boot 세대, EE 네임스페이스, JUnit 버전,
 * SqlMap 방언, 하니스)을 추론한다.
 */
public final class FrameworkProfiler {

    /**
     * The single location attached to every diagnostic raised here, because inferred framework
     * facts have no position in a source file; it is marked Origin.INFERRED.
     */
    private static final SourceLocation NO_LOC = new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * The only instance state; it is set once and never null afterwards, so assemble calls it
     * without further checks.
     */
    private final HarnessSelector harnessSelector;

    /** 필드 null 금지(fail-fast). */
    public FrameworkProfiler(HarnessSelector harnessSelector) {
        // Rejecting null here makes a missing selector fail when the profiler is wired, not on the
        // first assemble call.
        if (harnessSelector == null) {
            throw new IllegalArgumentException("harnessSelector 는 null 일 수 없다");
        }
        this.harnessSelector = harnessSelector;
    }

    public FrameworkProfile assemble(ClasspathIndex index, GeneratorConfig config,
            Versioned<TargetJdk> targetJdk, Versioned<SourceLevel> sourceLevel,
            Outcome<Versioned<DbType>> db) {
        // All five inputs are required. db is only checked and passed unchanged into both
        // profiles.
        if (index == null || config == null || targetJdk == null || sourceLevel == null
                || db == null) {
            throw new IllegalArgumentException("인자는 null 일 수 없다");
        }

        // The order matters: detectBoot maps from the Spring outcome, and detectEe and detectJUnit
        // read both outcomes, so Spring must be resolved before Boot and both before the rest.
        Outcome<Versioned<SpringProfile>> spring = detectSpring(index, config);
        Outcome<Versioned<BootProfile>> boot = detectBoot(index, config, spring);
        EeNamespace ee = detectEe(index, spring, boot);
        Analyzed<List<Versioned<SqlMapDialect>>> sqlMaps = detectSqlMapDialects(index, config);
        Versioned<JUnitVersion> junit = detectJUnit(index, config, spring, boot);

        // HarnessSelector 입력(FrameworkProfile)이 HarnessKind 를 포함해야 하므로 provisional harness 로
        // 1차 조립 → selector 호출 → 최종 profile.harness 로 둘러쌓는다.
        Versioned<HarnessKind> provisional = Versioned.defaulted(HarnessKind.PLAIN);
        // The EE value, source and evidence are rebuilt the same way for both profiles; eeSource
        // and eeEvidence depend only on ee, so the two profiles differ only in harness.
        FrameworkProfile provisionalProfile = new FrameworkProfile(targetJdk, sourceLevel, spring, boot,
                sqlMaps, junit, new Versioned<>(ee, eeSource(ee), eeEvidence(ee)), db, provisional);

        // Only kind and style are taken from the decision: kind becomes the value and "kind/style"
        // becomes the evidence text. The decision's diagnostics and configError are not copied
        // into the profile.
        HarnessDecision decision = harnessSelector.selectRun(provisionalProfile, config);
        Versioned<HarnessKind> harness = new Versioned<>(decision.kind(), ValueSource.DETECTED,
                List.of(new DetectionEvidence("HARNESS", decision.kind() + "/" + decision.style(),
                        "HarnessSelector")));

        // Identical to the provisional profile except that harness is now DETECTED, with the
        // selector's evidence.
        return new FrameworkProfile(targetJdk, sourceLevel, spring, boot, sqlMaps, junit,
                new Versioned<>(ee, eeSource(ee), eeEvidence(ee)), db, harness);
    }

    // --------------------------------------------------------------- SpringGeneration

    /** 설정 값 우선, 비었거나 auto 면 표지 클래스로 자동 검출. */
    private Outcome<Versioned<SpringProfile>> detectSpring(ClasspathIndex index, GeneratorConfig config) {
        // The config value decides first. "none" is a user-confirmed absence, any other non-empty
        // value except "auto" is parsed as a version, and empty or "auto" falls through to marker
        // detection. cfg must be non-null, since isEmpty is called on it.
        String cfg = config.framework().springVersion();
        if ("none".equals(cfg)) {
            return new Outcome.NotFound<>("spring", List.of("설정 spring.version=none(사용자 확정)"));
        }
        if (!cfg.isEmpty() && !"auto".equals(cfg)) {
            SpringGeneration gen = springGenerationOf(cfg);
            // springGenerationOf returns null both for unparsable text and for majors below 2,
            // e.g. "abc" or "1.2.8", so both become an ERROR Unsupported outcome instead of an
            // exception.
            if (gen == null) {
                // 예외 대신 Unsupported 로 격리.
                return new Outcome.Unsupported<>(new Diagnostic(
                        Severity.ERROR, ReasonCodes.FW_GENERATION_UNSUPPORTED,
                        "지정한 스프링 버전이 세대표에 없다: " + cfg, NO_LOC, "", List.of("R2-3")));
            }
            // A configured version keeps the raw string in the profile and still probes the test
            // entry points from the index.
            return new Outcome.Ok<>(Versioned.configured(
                    new SpringProfile(gen, Optional.of(cfg), testModule(index))));
        }

        // 자동 계단 검출.
        Tri hasSpring = MarkerClassTable.present(index, "org.springframework.beans.factory.BeanFactory");
        // BeanFactory acts as the gate. NO is treated as confirmed absence and gives NotFound.
        // UNKNOWN gives a WARN Unresolved, so an incomplete index is never reported as "not
        // Spring".
        if (hasSpring == Tri.NO) {
            // 정상 분기, 예외 아님.
            return new Outcome.NotFound<>("spring",
                    List.of("org.springframework.beans.factory.BeanFactory (색인 COMPLETE, 없음 확인)"));
        }
        if (hasSpring == Tri.UNKNOWN) {
            // 색인 불완전 — 모름(WARN).
            return new Outcome.Unresolved<>(new Diagnostic(
                    Severity.WARN, ReasonCodes.FW_VERSION_CONFLICT,
                    "스프링 표지 클래스를 찾지 못했고 색인이 불완전하다 — 모름(스프링 아님이 아니다)",
                    NO_LOC, "", List.of("IR-22")),
                    List.of());
        }

        // Reached only when the gate answered YES. The evidence records both the gate class and
        // the generation picked from the markers.
        SpringGeneration gen = springGenerationByMarkers(index);
        List<DetectionEvidence> ev = new ArrayList<>();
        ev.add(new DetectionEvidence("CLASS_PRESENT", "org.springframework.beans.factory.BeanFactory", "classpath"));
        ev.add(new DetectionEvidence("CLASS_PRESENT", "세대 표지 → " + gen, "classpath"));
        return new Outcome.Ok<>(Versioned.detected(
                new SpringProfile(gen, Optional.empty(), testModule(index)), ev));
    }

    // spring-test 진입점(JUnit4 러너/JUnit5 확장) 중 하나라도 있는지.
    private Tri testModule(ClasspathIndex index) {
        // Any one of the JUnit4 runner, SpringRunner or the Jupiter extension counts, and the
        // combined Tri is stored as the profile's test-module flag.
        return MarkerClassTable.anyPresent(index,
                "org.springframework.test.context.junit4.SpringJUnit4ClassRunner",
                "org.springframework.test.context.junit4.SpringRunner",
                "org.springframework.test.context.junit.jupiter.SpringExtension");
    }

    /**
     * 상위(V6)→하위 순으로 표지 클래스를 검사해 처음 정합한 세대를 돌려준다. 표지가 모두 없으면 V2_0.
     */
    private SpringGeneration springGenerationByMarkers(ClasspathIndex index) {
        // Markers are checked newest first and only YES counts, so an UNKNOWN newer marker falls
        // through to an older generation. For example, an index with Conditional but without
        // RuntimeHints or SpringExtension yields V4. V7_PLUS never comes from this path, only from
        // config.
        if (MarkerClassTable.present(index, "org.springframework.aot.hint.RuntimeHints") == Tri.YES) {
            return SpringGeneration.V6;     // AOT 힌트 API
        }
        if (MarkerClassTable.present(index, "org.springframework.test.context.junit.jupiter.SpringExtension")
                == Tri.YES) {
            return SpringGeneration.V5;
        }
        if (MarkerClassTable.present(index, "org.springframework.context.annotation.Conditional") == Tri.YES) {
            return SpringGeneration.V4;
        }
        if (MarkerClassTable.present(index, "org.springframework.context.annotation.Configuration") == Tri.YES) {
            return SpringGeneration.V3;     // @Configuration 모델
        }
        if (MarkerClassTable.present(index, "org.springframework.test.context.junit4.SpringJUnit4ClassRunner")
                == Tri.YES) {
            return SpringGeneration.V2_5;   // 어노테이션 config + SpringJUnit4ClassRunner
        }
        return SpringGeneration.V2_0;       // BeanFactory/XML 만
    }

    /**
     * 설정 값 → 세대. 파싱 불가 또는 세대표에 없으면 null(Unsupported 격리).
     */
    static SpringGeneration springGenerationOf(String version) {
        // Parse failures map to null instead of propagating, which lets detectSpring report them
        // as Unsupported.
        VersionString v;
        try {
            v = VersionString.parse(version);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int major = v.major();
        int minor = v.minor();
        // Only major 2 looks at the minor: "2.5.6" gives V2_5 and "2.1" gives V2_0.
        if (major == 2) {
            return (minor >= 5) ? SpringGeneration.V2_5 : SpringGeneration.V2_0;
        }
        if (major == 3) {
            return SpringGeneration.V3;
        }
        if (major == 4) {
            return SpringGeneration.V4;
        }
        if (major == 5) {
            return SpringGeneration.V5;
        }
        if (major == 6) {
            return SpringGeneration.V6;
        }
        // Every major of 7 or higher, e.g. "7.0" or "8.1", maps to V7_PLUS. Majors 0 and 1 reach
        // the final null.
        if (major >= 7) {
            return SpringGeneration.V7_PLUS;
        }
        return null;
    }

    // --------------------------------------------------------------- BootGeneration

    /** Boot 검출 — 설정 값 우선, 비었거나 auto 면 표지 클래스로 자동 검출. */
    private Outcome<Versioned<BootProfile>> detectBoot(ClasspathIndex index, GeneratorConfig config,
            Outcome<Versioned<SpringProfile>> spring) {
        // Follows the same none / explicit / auto ladder as detectSpring.
        String cfg = config.framework().bootVersion();
        if ("none".equals(cfg)) {
            return new Outcome.NotFound<>("boot", List.of("설정 boot.version=none(사용자 확정)"));
        }

        // Probed before the explicit-version branch, but only the auto path reads it.
        Tri hasBoot = MarkerClassTable.present(index, "org.springframework.boot.SpringApplication");

        if (!cfg.isEmpty() && !"auto".equals(cfg)) {
            BootGeneration gen = bootGenerationOf(cfg);
            if (gen == null) {
                return new Outcome.Unsupported<>(new Diagnostic(
                        Severity.ERROR, ReasonCodes.FW_GENERATION_UNSUPPORTED,
                        "지정한 Boot 버전이 세대표에 없다: " + cfg, NO_LOC, "", List.of("R2-3")));
            }
            // With an explicit version, the main class still comes from config and the test flag
            // from the index.
            return new Outcome.Ok<>(Versioned.configured(
                    new BootProfile(gen, Optional.of(cfg), bootTestModule(index),
                            bootMainClass(config))));
        }

        // NO means confirmed absence and gives NotFound; UNKNOWN gives a WARN Unresolved, as in
        // detectSpring.
        if (hasBoot == Tri.NO) {
            // 정상 분기(Boot 아님).
            return new Outcome.NotFound<>("boot",
                    List.of("org.springframework.boot.SpringApplication (색인 COMPLETE, 없음 확인)"));
        }
        if (hasBoot == Tri.UNKNOWN) {
            // 색인 불완전 — 모름.
            return new Outcome.Unresolved<>(new Diagnostic(
                    Severity.WARN, ReasonCodes.FW_VERSION_CONFLICT,
                    "Boot 표지 클래스를 찾지 못했고 색인이 불완전하다 — 모름",
                    NO_LOC, "", List.of("IR-22")),
                    List.of());
        }

        // Reached only on YES. SpringApplication alone does not reveal a version, so the
        // generation is correlated from test markers and the Spring result.
        BootGeneration gen = bootGenerationByCorrelation(index, spring);
        List<DetectionEvidence> ev = new ArrayList<>();
        ev.add(new DetectionEvidence("CLASS_PRESENT", "org.springframework.boot.SpringApplication", "classpath"));
        return new Outcome.Ok<>(Versioned.detected(
                new BootProfile(gen, Optional.empty(), bootTestModule(index), bootMainClass(config)), ev));
    }

    private Tri bootTestModule(ClasspathIndex index) {
        return MarkerClassTable.present(index, "org.springframework.boot.test.context.SpringBootTest");
    }

    /**
     * 설정에 명시된 값만 쓴다. 미지정 시 자동 탐지는 미구현이라 Unresolved.
     */
    private Outcome<QualifiedName> bootMainClass(GeneratorConfig config) {
        // The main class comes only from config. An empty value gives an INFO Unresolved nested
        // inside the Boot profile, so Boot is still reported while its main class stays unknown.
        String mc = config.framework().bootMainClass();
        if (!mc.isEmpty()) {
            return new Outcome.Ok<>(MarkerClassTable.toQualifiedName(mc));
        }
        return new Outcome.Unresolved<>(new Diagnostic(
                Severity.INFO, ReasonCodes.FW_BOOT_MAINCLASS_NOT_FOUND,
                "메인 클래스 소스 탐지는 미구현 — boot.mainClass 로 지정 가능(모름)",
                NO_LOC, "", List.of("R23-3")),
                List.of());
    }

    /** 레거시 Boot 테스트 표지, 그다음 Spring 세대로 Boot 세대를 추정한다. */
    private BootGeneration bootGenerationByCorrelation(ClasspathIndex index,
            Outcome<Versioned<SpringProfile>> spring) {
        // @SpringApplicationConfiguration 은 있고 @SpringBootTest 가 없으면 1.x 레거시 단서.
        boolean hasLegacyTest = MarkerClassTable.present(index,
                "org.springframework.boot.test.SpringApplicationConfiguration") == Tri.YES;
        boolean hasStdTest = MarkerClassTable.present(index,
                "org.springframework.boot.test.context.SpringBootTest") == Tri.YES;
        // Both flags count only YES. For example, SpringApplicationConfiguration YES with
        // SpringBootTest UNKNOWN still gives V1_LEGACY.
        if (hasLegacyTest && !hasStdTest) {
            return BootGeneration.V1_LEGACY;
        }

        // 확정된 Spring 세대로부터 Boot 세대 매핑.
        if (spring instanceof Outcome.Ok<Versioned<SpringProfile>> ok) {
            // Spring V4→V1, V5→V2, V6→V3, V7_PLUS→V4_PLUS. The default sends V2_0, V2_5 and V3 to
            // V2, and a non-Ok Spring outcome also ends at V2 below.
            return switch (ok.value().value().generation()) {
                case V4 -> BootGeneration.V1;
                case V5 -> BootGeneration.V2;
                case V6 -> BootGeneration.V3;
                case V7_PLUS -> BootGeneration.V4_PLUS;
                default -> BootGeneration.V2;
            };
        }
        // Spring 이 확정되지 않았으면 V2 기본.
        return BootGeneration.V2;
    }

    /** 설정 값 → Boot 세대. 1.4 미만은 V1_LEGACY. 파싱 불가/미등재 ⇒ null. */
    static BootGeneration bootGenerationOf(String version) {
        VersionString v;
        try {
            v = VersionString.parse(version);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int major = v.major();
        int minor = v.minor();
        // Only major 1 looks at the minor: "1.3.8" gives V1_LEGACY and "1.5.2" gives V1. Major 0
        // reaches the final null.
        if (major == 1) {
            return (minor >= 4) ? BootGeneration.V1 : BootGeneration.V1_LEGACY;
        }
        if (major == 2) {
            return BootGeneration.V2;
        }
        if (major == 3) {
            return BootGeneration.V3;
        }
        if (major >= 4) {
            return BootGeneration.V4_PLUS;
        }
        return null;
    }

    // --------------------------------------------------------------- EeNamespace

    /**
     * Spring/Boot 세대를 먼저 보고, 정하지 못하면 서블릿 API 표지 클래스로 EE 네임스페이스를 판정한다.
     */
    private EeNamespace detectEe(ClasspathIndex index, Outcome<Versioned<SpringProfile>> spring,
            Outcome<Versioned<BootProfile>> boot) {
        // Spring 6+ 또는 Boot 3+ ⇒ JAKARTA.
        if (spring instanceof Outcome.Ok<Versioned<SpringProfile>> s) {
            // When Spring is Ok, it decides for V6/V7_PLUS and, by the ordinal test, for every
            // constant declared up to V5. Only a constant declared after V5 other than those two
            // falls through to Boot.
            SpringGeneration g = s.value().value().generation();
            if (g == SpringGeneration.V6 || g == SpringGeneration.V7_PLUS) {
                return EeNamespace.JAKARTA;
            }
            if (g.ordinal() <= SpringGeneration.V5.ordinal()) {
                return EeNamespace.JAVAX; // 5 이하는 javax 시대
            }
        }
        // Boot is consulted only when Spring did not decide, and only V3/V4_PLUS settle the
        // answer. Lower Boot generations fall through to the servlet markers.
        if (boot instanceof Outcome.Ok<Versioned<BootProfile>> b) {
            BootGeneration g = b.value().value().generation();
            if (g == BootGeneration.V3 || g == BootGeneration.V4_PLUS) {
                return EeNamespace.JAKARTA;
            }
        }
        // 서블릿 API 클래스 존재로 판정.
        Tri jakarta = MarkerClassTable.present(index, "jakarta.servlet.http.HttpServletRequest");
        Tri javax = MarkerClassTable.present(index, "javax.servlet.http.HttpServletRequest");
        // Exactly one namespace must be YES. Jakarta YES with javax UNKNOWN gives JAKARTA; both
        // YES, or neither YES, gives NONE.
        if (jakarta == Tri.YES && javax != Tri.YES) {
            return EeNamespace.JAKARTA;
        }
        if (javax == Tri.YES && jakarta != Tri.YES) {
            return EeNamespace.JAVAX;
        }
        return EeNamespace.NONE; // 양쪽 모두 있거나 판정 불가 ⇒ NONE
    }

    /**
     * NONE carries no evidence and the DEFAULTED source. Any other value is DETECTED with evidence
     * such as "ee=JAKARTA", even when it was inferred from a Spring or Boot generation, not from a
     * class.
     */
    private List<DetectionEvidence> eeEvidence(EeNamespace ee) {
        if (ee == EeNamespace.NONE) {
            return List.of();
        }
        return List.of(new DetectionEvidence("CLASS_PRESENT", "ee=" + ee, "classpath"));
    }

    private ValueSource eeSource(EeNamespace ee) {
        return (ee == EeNamespace.NONE) ? ValueSource.DEFAULTED : ValueSource.DETECTED;
    }

    // --------------------------------------------------------------- JUnit

    /**
     * 설정 값 우선, 그다음 한쪽 표지만 있으면 그 버전, 아니면 Spring/Boot 세대로 기본값을 정한다.
     */
    private Versioned<JUnitVersion> detectJUnit(ClasspathIndex index, GeneratorConfig config,
            Outcome<Versioned<SpringProfile>> spring, Outcome<Versioned<BootProfile>> boot) {
        // Only the exact strings "4" and "5" are honoured. Anything else, including "auto" or
        // "4.13", goes on to detection.
        String cfg = config.framework().junitVersion();
        if ("4".equals(cfg)) {
            return Versioned.configured(JUnitVersion.JUNIT4);
        }
        if ("5".equals(cfg)) {
            return Versioned.configured(JUnitVersion.JUNIT5);
        }

        Tri hasJ4 = MarkerClassTable.present(index, "org.junit.Test");
        Tri hasJup = MarkerClassTable.present(index, "org.junit.jupiter.api.Test");

        // One side must be YES and the other not YES. Both present, or both UNKNOWN, falls through
        // to the generation-based default.
        if (hasJup == Tri.YES && hasJ4 != Tri.YES) {
            return Versioned.detected(JUnitVersion.JUNIT5, List.of(new DetectionEvidence(
                    "CLASS_PRESENT", "org.junit.jupiter.api.Test", "classpath")));
        }
        if (hasJ4 == Tri.YES && hasJup != Tri.YES) {
            return Versioned.detected(JUnitVersion.JUNIT4, List.of(new DetectionEvidence(
                    "CLASS_PRESENT", "org.junit.Test", "classpath")));
        }

        // 둘 다 있거나 판정 불가 — Spring/Boot 세대로 기본값 결정.
        boolean prefer5 = preferJupiter(spring, boot);
        // The defaulted value carries no evidence, so it is distinguishable from a detected one.
        JUnitVersion chosen = prefer5 ? JUnitVersion.JUNIT5 : JUnitVersion.JUNIT4;
        return Versioned.defaulted(chosen);
    }

    /** V7+ Spring 또는 Boot V2 이상 ⇒ JUnit5 선호. */
    private boolean preferJupiter(Outcome<Versioned<SpringProfile>> spring,
            Outcome<Versioned<BootProfile>> boot) {
        // Spring V7_PLUS wins first; otherwise an Ok Boot of V2 or later decides. For example,
        // Spring V6 with Boot NotFound returns false and leads to JUNIT4.
        if (spring instanceof Outcome.Ok<Versioned<SpringProfile>> s
                && s.value().value().generation() == SpringGeneration.V7_PLUS) {
            return true;
        }
        if (boot instanceof Outcome.Ok<Versioned<BootProfile>> b) {
            BootGeneration g = b.value().value().generation();
            return g == BootGeneration.V2 || g == BootGeneration.V3
                    || g == BootGeneration.V4_PLUS;
        }
        return false;
    }

    // --------------------------------------------------------------- SqlMapDialect

    /**
     * 방언(MYBATIS3/IBATIS2/IBATIS1)은 동시에 여럿 검출될 수 있다. 색인이 COMPLETE 면 완전한 결과,
     * 아니면 INFO 진단과 함께 PARTIAL.
     */
    private Analyzed<List<Versioned<SqlMapDialect>>> detectSqlMapDialects(ClasspathIndex index,
            GeneratorConfig config) {
        // The check order fixes the list order (MYBATIS3, IBATIS2, IBATIS1), and several dialects
        // may be listed together.
        List<Versioned<SqlMapDialect>> dialects = new ArrayList<>();
        addIfPresent(index, "org.apache.ibatis.session.SqlSession", SqlMapDialect.MYBATIS3, dialects);
        addIfPresent(index, "com.ibatis.sqlmap.client.SqlMapClient", SqlMapDialect.IBATIS2, dialects);
        addIfPresent(index, "com.ibatis.db.sqlmap.SqlMap", SqlMapDialect.IBATIS1, dialects);

        // With COMPLETE coverage, an empty list is a confirmed absence of every dialect.
        if (index.coverage() == Analyzed.Completeness.COMPLETE) {
            return Analyzed.complete(dialects);
        }
        // 불완전 — 전부 부재로 단정 금지. 발견된 방언 + INFO 진단으로 PARTIAL.
        if (dialects.isEmpty()) {
            // 방언 전부 미검출도 모름(부재 아님).
            return Analyzed.partial(dialects, List.of(new Diagnostic(Severity.INFO,
                    ReasonCodes.FW_BEANXML_IMPORT_NOT_FOUND,
                    "색인이 불완전하여 SqlMap 방언 유무를 확정하지 못함", NO_LOC, "", List.of("R20-2"))));
        }
        // Both partial branches use the same reason code and differ only in the message text.
        return Analyzed.partial(dialects, List.of(new Diagnostic(Severity.INFO,
                ReasonCodes.FW_BEANXML_IMPORT_NOT_FOUND,
                "색인 불완전 — 추가 방언이 더 있을 수 있음", NO_LOC, "", List.of("R20-2"))));
    }

    private void addIfPresent(ClasspathIndex index, String marker, SqlMapDialect dialect,
            List<Versioned<SqlMapDialect>> out) {
        // Only YES adds a dialect; UNKNOWN markers are skipped, which is why the caller flags
        // incomplete coverage as PARTIAL.
        if (MarkerClassTable.present(index, marker) == Tri.YES) {
            out.add(Versioned.detected(dialect,
                    List.of(new DetectionEvidence("CLASS_PRESENT", marker, "classpath"))));
        }
    }
}
