/*
 * Checks a loaded generator configuration in two independent passes and reports every problem as a
 * Diagnostic instead of stopping at the first one. validateCrossRules reads only the config
 * values. It compares keys with each other, turns language levels into feature numbers and
 * compares normalized path strings as text, so it never touches the filesystem. validatePathKey
 * handles one path key at a time. It turns each entry into a PathSpec through the injected parser
 * and asks the given PathProbe what that spec resolves to. Both methods return a new list, and
 * callers decide what to do by reading the severities in it.
 */
package tgen.algo.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.config.PathKind;
import tgen.domain.config.PathShape;
import tgen.domain.config.PathSpec;
import tgen.domain.config.ResolvedPath;
import tgen.domain.framework.JdkLevel;
import tgen.domain.framework.SourceLevel;
import tgen.spi.AnalysisLimits;
import tgen.spi.PathProbe;

/**
 * 설정 검증기.
 *
 * <ul>
 *   <li>{@link #validateCrossRules} — 키 사이 교차 규칙. 파일시스템을 묻지 않는다.</li>
 *   <li>{@link #validatePathKey} — 경로 키 항목을 {@link PathProbe} 로 해석해 존재·종류를 검증한다.</li>
 * </ul>
 *
 * <p>위반은 진단 목록으로 돌려준다. 인자가 null 일 때만 예외를 던진다.</p>
 */
public final class ConfigValidator {

    /**
     * This is the validator's only state and is used by every validatePathKey call;
     * validateCrossRules does not need it.
     */
    private final PathExpressionParser pathParser;

    public ConfigValidator(PathExpressionParser pathParser) {
        // Rejecting null here lets validatePathKey call the parser without checking it first.
        if (pathParser == null) {
            throw new IllegalArgumentException("pathParser 는 null 일 수 없다");
        }
        this.pathParser = pathParser;
    }

    /**
     * 교차 규칙을 모두 평가한다. 위반이 없으면 빈 목록이다.
     */
    public List<Diagnostic> validateCrossRules(GeneratorConfig cfg) {
        if (cfg == null) {
            throw new IllegalArgumentException("cfg 는 null 일 수 없다");
        }
        // Each rule below adds to this list on its own, so one config can produce several
        // diagnostics, in the same order as the checks.
        List<Diagnostic> out = new ArrayList<>();

        // 선언 상한(AnalysisLimits)을 넘는 source.level·target.jdk 를 거절한다.
        checkDeclarationCeiling(cfg.input().level(), "source.level", out);
        checkDeclarationCeiling(cfg.target().jdk(), "target.jdk", out);

        // source.level <= target.jdk (둘 다 해석될 때만 — 빈값이나 해석되지 않는 값이면 건너뛴다).
        Integer src = feature(cfg.input().level());
        Integer tgt = feature(cfg.target().jdk());
        // Example: source.level 17 and target.jdk 11 give 17 > 11 and an error. If either side is
        // empty or cannot be parsed, feature returns null and the rule is skipped.
        if (src != null && tgt != null && src > tgt) {
            out.add(err(ReasonCodes.CFG_KEYS_CONTRADICT, "source.level",
                    "source.level(" + cfg.input().level() + ") 이 target.jdk(" + cfg.target().jdk()
                            + ") 보다 높다. 조치: target.jdk 를 올리거나 source.level 을 낮추십시오."));
        }

        // target.jdkHome 과 target.bootClasspath 는 함께 줄 수 없다(P9는 둘 중 하나).
        if (!cfg.buildPath().jdkHome().isEmpty() && !cfg.buildPath().bootClasspath().isEmpty()) {
            out.add(err(ReasonCodes.CFG_KEYS_EXCLUSIVE, "target.jdkHome",
                    "target.jdkHome 과 target.bootClasspath 는 함께 줄 수 없다(P9 는 둘 중 하나)."));
        }

        // output.overwrite=backup 이면 output.backupDir 가 있어야 하고, backup 이 아니면 backupDir 가 쓰이지 않음을 INFO 로 알린다.
        boolean backup = "backup".equalsIgnoreCase(cfg.output().overwrite());
        boolean hasBackupDir = !cfg.output().backupDir().isEmpty();
        if (backup && !hasBackupDir) {
            out.add(err(ReasonCodes.CFG_KEY_REQUIRED, "output.backupDir",
                    "output.overwrite=backup 인데 output.backupDir 이 없다."));
        } else if (!backup && hasBackupDir) {
            // This is only INFO because in this case the key is ignored, not contradictory.
            out.add(note(ReasonCodes.CFG_KEY_NOT_APPLICABLE, Severity.INFO, "output.backupDir",
                    "output.overwrite 가 backup 이 아니라 output.backupDir 이 쓰이지 않는다."));
        }

        // db.testDataSource.generate=true 이면 결과물 디렉토리·접속 정보가 모두 있어야 한다.
        if (cfg.db().testDataSourceGenerate()) {
            // Missing keys are collected first so that one error names all of them, for example
            // "db.url, db.username" when both are empty.
            List<String> missing = new ArrayList<>();
            if (cfg.output().resourcesDir().isEmpty()) {
                missing.add("output.resources.dir");
            }
            if (cfg.db().url().isEmpty()) {
                missing.add("db.url");
            }
            if (cfg.db().username().isEmpty()) {
                missing.add("db.username");
            }
            if (!missing.isEmpty()) {
                out.add(err(ReasonCodes.CFG_KEY_REQUIRED, "db.testDataSource.generate",
                        "db.testDataSource.generate=true 인데 빠진 키: " + String.join(", ", missing)));
            }
        }

        // db.testDataSource.password.mode=inline 이면 db.password 가 있어야 한다.
        if ("inline".equalsIgnoreCase(cfg.db().testDataSourcePasswordMode())
                && cfg.db().password().reveal().isEmpty()) {
            // The check reads the revealed value, so a password that is present but empty also
            // fails.
            out.add(err(ReasonCodes.CFG_KEY_REQUIRED, "db.password",
                    "db.testDataSource.password.mode=inline 인데 db.password 가 없다."));
        }

        // naming.testClass.unit=method 이면 패턴에 ${method}/${Method} 가 있어야 한다(아니면 메소드마다 클래스명이 겹친다).
        if ("method".equalsIgnoreCase(cfg.naming().testClassUnit())) {
            String pattern = cfg.naming().testClassPattern();
            // Either casing of the placeholder is accepted, but only these exact forms; a pattern
            // that holds only ${METHOD} is still reported.
            if (!pattern.contains("${method}") && !pattern.contains("${Method}")) {
                out.add(err(ReasonCodes.CFG_NAMING_PATTERN_COLLISION, "naming.testClass.pattern",
                        "naming.testClass.unit=method 인데 naming.testClass.pattern 에 ${method}·${Method} 가 없어 "
                                + "메소드마다 같은 클래스 이름이 생긴다."));
            }
        }

        // harness=spring|spring-manual 이면 스프링 컨텍스트 설정이 최소 하나 있어야 한다.
        String harness = cfg.framework().harness();
        // springHarness is also used by the spring.version rule below, which adds boot to it.
        boolean springHarness = "spring".equalsIgnoreCase(harness) || "spring-manual".equalsIgnoreCase(harness);
        // Either locations or classes is enough. The error is keyed to spring.context.locations
        // even though giving classes would also satisfy the rule.
        if (springHarness && cfg.framework().springContextLocations().isEmpty()
                && cfg.framework().springContextClasses().isEmpty()) {
            out.add(err(ReasonCodes.CFG_KEY_REQUIRED, "spring.context.locations",
                    "test.harness=" + harness + " 인데 spring.context.locations·spring.context.classes 가 둘 다 없다."));
        }

        // spring.version=none 이면서 harness=spring|spring-manual|boot 는 모순이다.
        if ("none".equalsIgnoreCase(cfg.framework().springVersion()) && (springHarness || "boot".equalsIgnoreCase(harness))) {
            out.add(err(ReasonCodes.CFG_KEYS_CONTRADICT, "spring.version",
                    "spring.version=none 인데 test.harness=" + harness + " (스프링이 필요한 하네스)."));
        }

        // boot.version=none 이면서 harness=boot 또는 boot.mainClass 지정은 모순이다.
        if ("none".equalsIgnoreCase(cfg.framework().bootVersion())
                && ("boot".equalsIgnoreCase(harness) || !cfg.framework().bootMainClass().isEmpty())) {
            out.add(err(ReasonCodes.CFG_KEYS_CONTRADICT, "boot.version",
                    "boot.version=none 인데 test.harness=boot 또는 boot.mainClass 가 지정되었다."));
        }

        // sqlmap.dialect 목록에 none·auto 를 다른 값과 함께 줄 수 없다.
        List<String> dialects = cfg.sqlMap().dialect();
        // A list with one entry, such as [none], passes here; [none, x] or [auto, none] is
        // rejected.
        if (dialects.size() > 1 && (containsIgnoreCase(dialects, "none") || containsIgnoreCase(dialects, "auto"))) {
            out.add(err(ReasonCodes.CFG_VALUE_INVALID, "sqlmap.dialect",
                    "sqlmap.dialect 에 none·auto 와 다른 값을 함께 줄 수 없다: " + dialects));
        }

        // sqlmap.dialect=none 이면 sqlmap.config.locations·sqlmap.mapper.locations 가 비어 있어야 한다.
        if (containsIgnoreCase(dialects, "none")
                && (!cfg.sqlMap().configLocations().isEmpty() || !cfg.sqlMap().mapperLocations().isEmpty())) {
            // This rule runs even when the previous one fired, so [none, x] together with mapper
            // locations gives two errors.
            out.add(err(ReasonCodes.CFG_KEYS_CONTRADICT, "sqlmap.dialect",
                    "sqlmap.dialect=none 인데 sqlmap.config.locations·sqlmap.mapper.locations 가 지정되었다."));
        }

        // output.dir 가 source.dirs 루트와 같거나 포함 관계면 경고한다.
        String outDir = normalize(cfg.output().dir());
        if (!outDir.isEmpty()) {
            // Each source dir is compared separately, so one output.dir can draw one warning for
            // each root it overlaps.
            for (String s : cfg.input().sourceDirs()) {
                String sourceDir = normalize(s);
                if (sourceDir.isEmpty()) {
                    continue;
                }
                // Example: output.dir "src/" and source dir "src" both normalize to "src" and give
                // the equal-path warning. "src/gen" against "src" goes to the containment branch,
                // which is checked in both directions.
                if (sourceDir.equals(outDir)) {
                    out.add(note(ReasonCodes.CFG_OUTPUT_EQUALS_SOURCE, Severity.WARN, "output.dir",
                            "output.dir 이 소스 루트와 같다: " + s));
                } else if (isInside(outDir, sourceDir) || isInside(sourceDir, outDir)) {
                    out.add(note(ReasonCodes.CFG_OUTPUT_INSIDE_SOURCE, Severity.WARN, "output.dir",
                            "output.dir 과 소스 루트가 포함 관계다(출력 루트는 패키지 최상위여야 한다): " + s));
                }
            }
        }

        // output.backupDir 이 output.dir 안에 있으면 오류, report.dir 이면 경고.
        if (!outDir.isEmpty()) {
            // isInside is strict, so a backupDir equal to output.dir is not reported by this
            // check.
            if (!cfg.output().backupDir().isEmpty() && isInside(normalize(cfg.output().backupDir()), outDir)) {
                out.add(err(ReasonCodes.CFG_OUTPUT_INSIDE_SOURCE, "output.backupDir",
                        "output.backupDir 이 output.dir 안에 있다."));
            }
            if (!cfg.report().dir().isEmpty() && isInside(normalize(cfg.report().dir()), outDir)) {
                out.add(note(ReasonCodes.CFG_OUTPUT_INSIDE_SOURCE, Severity.WARN, "report.dir",
                        "report.dir 이 output.dir 안에 있다."));
            }
        }

        // cache.dir / store.tempDir 이 입력·출력 경로와 같거나 그 안에 있으면 거절한다.
        checkInsideInput(cfg, cfg.cache().dir(), "cache.dir", out);
        checkInsideInput(cfg, cfg.store().tempDir(), "store.tempDir", out);

        // trace.depth >= 1 은 이 판에서 지원하지 않는다.
        if (cfg.branch().traceDepth() >= 1) {
            // Any value of 1 or more is rejected; 0 and negative values pass this check.
            out.add(err(ReasonCodes.CFG_VALUE_UNSUPPORTED, "trace.depth",
                    "trace.depth >= 1 은 이 판이 지원하지 않는다(현재: " + cfg.branch().traceDepth() + ")."));
        }

        // 빌드 경로가 통째로 비었으면 축소 모드로 경고한다.
        if (cfg.buildPath().classesDirs().isEmpty() && cfg.buildPath().classpath().isEmpty()
                && cfg.buildPath().springPath().isEmpty() && cfg.buildPath().sqlmapPath().isEmpty()
                && cfg.buildPath().junitPath().isEmpty() && cfg.buildPath().testPath().isEmpty()
                && cfg.buildPath().providedPath().isEmpty()) {
            // This warning appears only when all seven build-path lists are empty; a single
            // classpath entry is enough to suppress it.
            out.add(note(ReasonCodes.CFG_BUILD_PATH_EMPTY, Severity.WARN, "build.classpath",
                    "빌드 경로가 비었다 — 축소 모드(타입 해석 불완전, 프레임워크 감지는 '모름')."));
        }

        // source.encoding 이 비었으면 UTF-8 가정을 경고한다.
        if (cfg.input().encoding().isEmpty()) {
            out.add(note(ReasonCodes.CFG_SOURCE_ENCODING_DEFAULTED, Severity.WARN, "source.encoding",
                    "source.encoding 미지정 — UTF-8 로 가정한다."));
        }

        // JUnit 3.x 는 지원 범위 밖이다.
        String junitVersion = cfg.framework().junitVersion();
        // Only an exact string match counts, so values such as "3.8.1" or " 3" are not caught
        // here.
        if ("3".equals(junitVersion) || "3.8".equals(junitVersion)) {
            out.add(err(ReasonCodes.CFG_VALUE_UNSUPPORTED, "junit.version",
                    "JUnit 3.8 은 지원 범위 밖이다(DS-37). 기대: 4|5|auto."));
        }

        // 같은 경로가 source.dirs 에 두 번 나오면 경고한다.
        Set<String> seen = new HashSet<>();
        // The set holds normalized forms, so "a/b" and "a\b/" count as the same entry. Each extra
        // repeat gets its own warning.
        for (String s : cfg.input().sourceDirs()) {
            String normalized = normalize(s);
            if (normalized.isEmpty()) {
                continue;
            }
            if (!seen.add(normalized)) {
                out.add(note(ReasonCodes.CFG_PATH_DUPLICATE, Severity.WARN, "source.dirs",
                        "같은 경로가 source.dirs 에 두 번 나온다: " + s));
            }
        }

        return out;
    }

    /**
     * 경로 키 한 개의 항목을 하나씩 파싱·해석해 검증한다. 와일드카드 항목이 있는데 어느 항목도 맞지 않으면
     * 키 전체로 오류를 더한다.
     */
    public List<Diagnostic> validatePathKey(String key, List<String> values, ConfigKeySpec.PathRole role,
                                            Path baseDir, PathProbe probe) {
        if (key == null || values == null || role == null || baseDir == null || probe == null) {
            throw new IllegalArgumentException("validatePathKey 의 인자는 null 일 수 없다");
        }
        // Every entry is checked even after earlier ones fail. The diagnostics for single entries
        // come first, in input order, and any key-wide error is added last.
        List<Diagnostic> out = new ArrayList<>();
        boolean anyMatched = false;
        boolean hasWildcard = false;
        boolean anyIncomplete = false;
        int idx = 0;
        for (String value : values) {
            // idx starts at 1 and also counts entries that fail to parse, so messages point at the
            // entry's position in values.
            idx++;
            Outcome<PathSpec> parsed = pathParser.parse(key, idx, value, value, baseDir, role);
            if (parsed instanceof Outcome.Failed<PathSpec> failed) {
                // A parse failure adds its own diagnostic and skips the entry, so that entry
                // counts as neither a wildcard nor a match.
                out.add(failed.why());
                continue;
            }
            PathSpec spec = ((Outcome.Ok<PathSpec>) parsed).value();
            // Any shape other than PLAIN is treated as a wildcard.
            boolean wildcard = spec.shape() != PathShape.PLAIN;
            hasWildcard = hasWildcard || wildcard;
            Analyzed<List<ResolvedPath>> resolved = probe.resolve(spec);
            // Only a COMPLETE result is judged here. For PARTIAL or NOT_ANALYZED the probe's gap
            // diagnostics are passed on, and the entry does not count as matched.
            switch (resolved.completeness()) {
                case COMPLETE -> {
                    // An empty complete result means nothing was found. A plain path under any
                    // role other than MUST_EXIST_DIR or SHOULD_EXIST is accepted silently.
                    if (resolved.value().isEmpty()) {
                        if (wildcard) {
                            // 와일드카드가 0개에 맞으면 경고만 한다.
                            out.add(warn(ReasonCodes.CFG_PATH_NO_MATCH, key, idx, value,
                                    "와일드카드가 0개에 맞았다."));
                        } else if (role == ConfigKeySpec.PathRole.MUST_EXIST_DIR
                                || role == ConfigKeySpec.PathRole.SHOULD_EXIST) {
                            // 평문 경로가 없으면 존재가 필요한 역할에서만 오류다.
                            out.add(errItem(ReasonCodes.CFG_PATH_NOT_FOUND, key, idx, value,
                                    "적은 경로가 없다."));
                        }
                    } else {
                        // anyMatched only records that some entry resolved; kind errors from
                        // checkKind do not undo it.
                        anyMatched = true;
                        out.addAll(checkKind(role, resolved.value(), key, idx, value));
                    }
                }
                case PARTIAL, NOT_ANALYZED -> {
                    anyIncomplete = true;
                    out.addAll(resolved.gaps());
                }
            }
        }
        if (hasWildcard && !anyMatched && !anyIncomplete && !values.isEmpty()) {
            // 와일드카드가 있는데 어느 항목도 맞지 않았다 — 키 전체로 묶는다.
            out.add(errItem(ReasonCodes.CFG_PATH_NO_MATCH, key, 0, "",
                    "키의 모든 항목이 0건에 맞았다(얻은 경로가 전무)."));
        }
        return out;
    }

    /**
     * Every resolved path is checked, so a wildcard matching three plain files under
     * MUST_EXIST_DIR gives three identical errors with the same index and value.
     */
    private List<Diagnostic> checkKind(ConfigKeySpec.PathRole role, List<ResolvedPath> resolved,
                                       String key, int idx, String value) {
        List<Diagnostic> out = new ArrayList<>();
        for (ResolvedPath rp : resolved) {
            if (role == ConfigKeySpec.PathRole.MUST_EXIST_DIR && rp.kind() != PathKind.DIRECTORY) {
                out.add(errItem(ReasonCodes.CFG_PATH_NOT_DIRECTORY, key, idx, value, "디렉터리여야 하는데 파일이다."));
            }
            // 클래스패스 항목은 디렉터리나 jar 여야 한다.
            if (role == ConfigKeySpec.PathRole.SHOULD_EXIST && rp.kind() == PathKind.OTHER_FILE) {
                out.add(errItem(ReasonCodes.CFG_PATH_NOT_CLASSPATH_ENTRY, key, idx, value, "jar 도 디렉터리도 아니다."));
            }
        }
        return out;
    }

    /**
     * 선언 상한({@link AnalysisLimits#sourceDeclarationCeiling()})을 넘는 값을 거절한다.
     * 해석되지 않는 값은 건너뛴다.
     */
    private void checkDeclarationCeiling(String levelValue, String key, List<Diagnostic> out) {
        Integer feature = feature(levelValue);
        if (feature == null) {
            return;
        }
        // The ceiling is read from AnalysisLimits on every call; the validator does not store it.
        int ceiling = AnalysisLimits.sourceDeclarationCeiling().level().feature();
        if (feature > ceiling) {
            out.add(err(ReasonCodes.CFG_VALUE_UNSUPPORTED, key,
                    key + "=" + levelValue + " 이 분석 선언 상한(Java " + ceiling
                            + ", 핀판 실측)을 넘는다. 조치: 선언 상한 이하로 지정하십시오."));
        }
    }

    /** dir 이 입력 경로나 output.dir 와 같거나 그 안에 있으면 거절한다. */
    private void checkInsideInput(GeneratorConfig cfg, String dir, String key, List<Diagnostic> out) {
        // A null or empty dir means the key is unset, and nothing is checked.
        String d = normalize(dir);
        if (d.isEmpty()) {
            return;
        }
        // The candidate list joins source dirs, classes dirs, classpath and output.dir in that
        // order, and the order decides which path the single error names.
        List<String> inputs = new ArrayList<>();
        inputs.addAll(cfg.input().sourceDirs());
        inputs.addAll(cfg.buildPath().classesDirs());
        inputs.addAll(cfg.buildPath().classpath());
        if (!cfg.output().dir().isEmpty()) {
            inputs.add(cfg.output().dir());
        }
        for (String in : inputs) {
            String n = normalize(in);
            if (n.isEmpty()) {
                continue;
            }
            // Unlike isInside alone, equality also counts here, so a cache.dir equal to a source
            // dir is rejected.
            if (d.equals(n) || isInside(d, n)) {
                out.add(err(ReasonCodes.CFG_CACHE_DIR_INSIDE_INPUT, key, key + " 가 입력·출력 경로 안에 있다: " + in));
                return;
            }
        }
    }

    /** 레벨 값을 기능 번호로 바꾼다. SourceLevel, 안 되면 JdkLevel 로 해석하고, 비었거나 둘 다 실패하면 null. */
    private static Integer feature(String level) {
        // SourceLevel is tried first, and JdkLevel only when it throws. Any RuntimeException from
        // either is caught, so a value that cannot be parsed gives null and the calling rule is
        // skipped.
        if (level == null || level.isEmpty()) {
            return null;
        }
        try {
            return SourceLevel.parse(level).level().feature();
        } catch (RuntimeException sourceLevel) {
            try {
                return JdkLevel.parse(level).feature();
            } catch (RuntimeException target) {
                return null;
            }
        }
    }

    private static boolean containsIgnoreCase(List<String> list, String target) {
        for (String s : list) {
            // Matching ignores case, so "NONE" and "Auto" are found.
            if (s.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    /** 경로 포함 비교용 정규화 — 역슬래시를 슬래시로, 끝 슬래시 제거(루트 '/' 자체는 보존). */
    private static String normalize(String path) {
        if (path == null) {
            return "";
        }
        // Example: " C:\out\ " becomes "C:/out", and "///" shrinks to "/". Case and ".." segments
        // are left as written.
        String s = path.trim().replace('\\', '/');
        while (s.length() > 1 && s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** a가 b의 엄격한 하위 경로인지(경로 세그먼트 경계). */
    private static boolean isInside(String a, String b) {
        // Adding "/" to b keeps segment boundaries: "src/gen" is inside "src", but "srcgen" is
        // not.
        return !a.equals(b) && a.startsWith(b + "/");
    }

    /**
     * err and note build config-level diagnostics with an empty location at 0,0 and origin CONFIG,
     * and they put the key in front of the message.
     */
    private static Diagnostic err(ReasonCode code, String key, String msg) {
        return new Diagnostic(Severity.ERROR, code, "키 '" + key + "': " + msg,
                new SourceLocation("", 0, 0, Origin.CONFIG), key, List.of("R6-2"));
    }

    private static Diagnostic note(ReasonCode code, Severity severity, String key, String msg) {
        return new Diagnostic(severity, code, "키 '" + key + "': " + msg,
                new SourceLocation("", 0, 0, Origin.CONFIG), key, List.of("R6-2"));
    }

    /**
     * warn and errItem are used for single path entries; they add the 1-based entry index and the
     * raw value to the message.
     */
    private static Diagnostic warn(ReasonCode code, String key, int idx, String value, String msg) {
        return new Diagnostic(Severity.WARN, code,
                "키 '" + key + "' " + idx + "번째 항목: " + msg + " 실제: " + value,
                new SourceLocation("", 0, 0, Origin.CONFIG), key, List.of("R21-3"));
    }

    private static Diagnostic errItem(ReasonCode code, String key, int idx, String value, String msg) {
        // Index 0 with an empty value marks the key-wide case, which leaves out both parts, so the
        // message is just the key and the text.
        String where = idx > 0 ? " " + idx + "번째 항목" : "";
        return new Diagnostic(Severity.ERROR, code,
                "키 '" + key + "'" + where + ": " + msg + (value.isEmpty() ? "" : " 실제: " + value),
                new SourceLocation("", 0, 0, Origin.CONFIG), key, List.of("R21-3"));
    }
}
