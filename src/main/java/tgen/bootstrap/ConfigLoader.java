/*
 * Loads configuration in stages and returns one ConfigLoadResult. Each declared file is read into
 * a layer by the first matching ConfigSource, and command-line overrides are added as the last
 * layer. The layers are then merged, checked for unknown keys, interpolated, bound against a base
 * directory, and validated for cross-field rules and per-key paths. Diagnostics from every stage
 * go into one shared list. Any read failure returns before merging. Otherwise all stages run, and
 * the config is dropped whenever any ERROR or FATAL diagnostic exists. The base directory defaults
 * to the first config file's directory and is used by both binding and path validation.
 */
package tgen.bootstrap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.algo.config.BindResult;
import tgen.algo.config.ConfigBinder;
import tgen.algo.config.ConfigFormatResolver;
import tgen.algo.config.ConfigKeyChecker;
import tgen.algo.config.ConfigValidator;
import tgen.algo.config.InterpolationResult;
import tgen.algo.config.MergeResult;
import tgen.algo.config.RawConfigMerger;
import tgen.algo.config.VariableInterpolator;
import tgen.cli.ExitCode;
import tgen.cli.RunRequest;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.ConfigProvenance;
import tgen.domain.config.ConfigReadException;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.config.RawConfig;
import tgen.spi.ConfigSource;
import tgen.spi.PathProbe;

/**
 * 설정 적재 파이프라인 파사드. 파일 읽기 → 병합 → unknown 키 검사 → 변수 치환 →
 * 바인딩 → 검증을 한 번에 묶어 {@link ConfigLoadResult}를 돌려준다.
 *
 * <p>적재 순서:</p>
 * <ol>
 *   <li>{@link RunRequest#configFiles()}를 선언 순서대로 읽는다. 각 파일은
 *       {@link ConfigFormatResolver}로 형식을 판별한 뒤 적합한 {@link ConfigSource}로
 *       {@link RawConfig}를 만든다(어댑터가 없으면 CFG_FORMAT_UNDETERMINED).</li>
 *   <li>마지막 레이어로 {@link RunRequest#overrides()}의 {@code key=value}를 더한다.</li>
 *   <li>{@link RawConfigMerger}로 레이어를 병합한다.</li>
 *   <li>{@link ConfigKeyChecker}로 unknown 키를 검사한다({@code tool.config.unknownKeys=warn}
 *       이면 경고).</li>
 *   <li>{@link VariableInterpolator}로 변수 치환을 수행한다.</li>
 *   <li>{@link ConfigBinder}가 base.dir 기준으로 타입 바인딩한다.</li>
 *   <li>{@link ConfigValidator}로 교차 필드 규칙과 설정 키 단위 경로를 검증한다.</li>
 * </ol>
 */
public final class ConfigLoader {

    /**
     * Used only during path validation, to map each actual key to its spec and path role.
     */
    private final ConfigKeyCatalog catalog;
    private final ConfigFormatResolver formatResolver;
    /**
     * Order matters: pick returns the first source that accepts a format.
     */
    private final List<ConfigSource> sources;
    private final RawConfigMerger merger;
    private final ConfigKeyChecker keyChecker;
    private final VariableInterpolator interpolator;
    private final ConfigBinder binder;
    private final ConfigValidator validator;
    private final PathProbe pathProbe;

    /**
     * @param catalog 설정 키 카탈로그
     * @param formatResolver 형식 판별기
     * @param sources 형식별 적합기 목록
     * @param merger 레이어 병합기
     * @param keyChecker unknown 키 검사기
     * @param interpolator 변수 치환기
     * @param binder 바인더
     * @param validator 검증기
     * @param pathProbe 설정 키 단위 경로 프로브
     */
    public ConfigLoader(ConfigKeyCatalog catalog,
                        ConfigFormatResolver formatResolver,
                        List<ConfigSource> sources,
                        RawConfigMerger merger,
                        ConfigKeyChecker keyChecker,
                        VariableInterpolator interpolator,
                        ConfigBinder binder,
                        ConfigValidator validator,
                        PathProbe pathProbe) {
        // All nine collaborators are checked up front, so load never runs into a null field.
        if (catalog == null || formatResolver == null || sources == null || merger == null
                || keyChecker == null || interpolator == null || binder == null
                || validator == null || pathProbe == null) {
            throw new IllegalArgumentException("ConfigLoader 의 구성요소는 null 일 수 없다");
        }
        this.catalog = catalog;
        this.formatResolver = formatResolver;
        // An unmodifiable copy, so changes the caller makes to its list after construction do not
        // affect pick; List.copyOf also rejects null elements.
        this.sources = List.copyOf(sources);
        this.merger = merger;
        this.keyChecker = keyChecker;
        this.interpolator = interpolator;
        this.binder = binder;
        this.validator = validator;
        this.pathProbe = pathProbe;
    }

    /**
     * 적재 파이프라인을 실행한다. 오류/치명 진단이 하나라도 있으면 {@code 설정 없음 + 실패
     * ExitCode} 결과를 돌려주고, 그렇지 않으면 검증 완료된 설정을 돌려준다.
     *
     * @param req 설정 파일 목록·오버라이드
     * @param workDir 설정 파일 경로 기준 디렉터리
     * @return 적재 결과(설정 객체 + provenance + 진단 목록 + 종료 코드)
     */
    public ConfigLoadResult load(RunRequest req, Path workDir) {
        if (req == null || workDir == null) {
            throw new IllegalArgumentException("req·workDir 는 null 일 수 없다");
        }
        // Diagnostics from every stage are appended here in stage order and returned as they are.
        List<Diagnostic> all = new ArrayList<>();
        // 1) 설정 파일 읽기 — 선언 순서 유지.
        List<RawConfig> layers = new ArrayList<>();
        // A failed file does not stop the loop, so problems in every declared file are reported in
        // one run.
        boolean readFailed = false;
        // If no config files are declared, this stays workDir and becomes the default base
        // directory.
        Path firstFileDir = workDir;          // base.dir 기본값(첫 설정 파일 디렉터리)
        for (int i = 0; i < req.configFiles().size(); i++) {
            // Relative entries are resolved against workDir and absolute ones are kept; normalize
            // removes "." and ".." segments.
            Path file = workDir.resolve(req.configFiles().get(i)).normalize();
            // Only the first file sets the default base directory, e.g. "conf/app.yml" under /w
            // gives /w/conf.
            if (i == 0 && file.getParent() != null) {
                firstFileDir = file.getParent();
            }
            // String.valueOf turns a missing file name, such as for a root path, into the text
            // "null" rather than failing.
            String name = String.valueOf(file.getFileName());
            Outcome<String> fmt = formatResolver.resolve(name, req.formatHint());
            if (fmt instanceof Outcome.Failed<String> f) {
                all.add(f.why());
                readFailed = true;
                continue;
            }
            // Any outcome that is not Failed is handled as Ok here.
            String format = ((Outcome.Ok<String>) fmt).value();
            ConfigSource source = pick(format);
            if (source == null) {
                all.add(configErr(ReasonCodes.CFG_FORMAT_UNDETERMINED, name,
                        "형식 '" + format + "' 을(를) 읽을 어댑터가 없다."));
                readFailed = true;
                continue;
            }
            try {
                // Layers are appended in declaration order, so the merger receives later files
                // after earlier ones.
                layers.add(source.load(file));
            } catch (ConfigReadException e) {
                all.add(e.diagnostic());
                readFailed = true;
            }
        }
        // Nothing is merged after a read failure, and the result carries empty provenance.
        if (readFailed) {
            return fail(all);
        }
        // 2) 커맨드라인 오버라이드를 최상위 레이어로 추가.
        layers.add(commandLineLayer(req.overrides()));
        // 3) 병합.
        MergeResult merge = merger.merge(layers);
        // Merge diagnostics do not stop the pipeline; later stages still run and add their own
        // diagnostics.
        all.addAll(merge.diagnostics());
        // 4) unknown 키 검사. tool.config.unknownKeys 가 'warn' 이면 경고로 다룬다.
        boolean lenient = "warn".equalsIgnoreCase(singleValue(merge.merged(), "tool.config.unknownKeys"));
        all.addAll(keyChecker.check(merge.merged(), lenient));
        // 5) 변수 치환.
        InterpolationResult interp = interpolator.interpolate(merge.merged());
        all.addAll(interp.diagnostics());
        // 6) 타입 바인딩. base.dir 미지정 시 첫 설정 파일 디렉터리를 기준으로 한다.
        Path baseDir = resolveBaseDir(interp.resolved(), firstFileDir);
        BindResult bind = binder.bind(interp.resolved(), baseDir);
        all.addAll(bind.diagnostics());
        // Provenance is kept and returned even when the config is later dropped because of errors.
        ConfigProvenance provenance = bind.provenance();
        // Cross-rule and path checks need a bound config, so they are skipped when binding
        // produced none.
        if (bind.config().isPresent()) {
            // 7) 교차 필드 규칙 검증.
            all.addAll(validator.validateCrossRules(bind.config().get()));
            // 8) 설정 키 단위 경로 검증.
            all.addAll(validatePaths(interp.resolved(), baseDir));
        }
        // Warnings and info alone never block; only ERROR or FATAL from any stage does.
        boolean hasError = hasError(all);
        // On error, the bound config is discarded, but provenance and all diagnostics are still
        // returned, with exit code CONFIG.
        Optional<GeneratorConfig> cfg = hasError ? Optional.empty() : bind.config();
        return new ConfigLoadResult(cfg, provenance, all,
                hasError ? ExitCode.CONFIG : ExitCode.OK);
    }

    /** 형식명으로 적합한 {@link ConfigSource} 를 고른다. 없으면 null. */
    private ConfigSource pick(String format) {
        // 형식명을 확장자와 힌트로 주어 처음으로 지원하는 구현체를 고른다.
        Optional<String> hint = Optional.of(format);
        for (ConfigSource s : sources) {
            // Probes with a synthetic file name and the format as hint, e.g. format "yaml" gives
            // "x.yaml", so a source matching on either extension or hint accepts it.
            if (s.supports(Path.of("x." + format), hint)) {
                return s;
            }
        }
        return null;
    }

    /** {@code key=value} 오버라이드 항목을 하나의 최상위 레이어로 만든다. '=' 이 없거나 키가 비면 건너뛴다. */
    private static RawConfig commandLineLayer(List<String> overrides) {
        List<ConfigEntry> entries = new ArrayList<>();
        for (String kv : overrides) {
            // Splits at the first '=', so the value may itself contain '='; e.g. "a.b= x=1" gives
            // key "a.b" and value " x=1".
            int eq = kv.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = kv.substring(0, eq).trim();
            // Only the key is trimmed; the value keeps its surrounding spaces.
            String value = kv.substring(eq + 1);
            if (key.isEmpty()) {
                continue;
            }
            // The same value is passed both as the single list element and as the last argument,
            // with position 0,0.
            entries.add(new ConfigEntry(key, List.of(value), "명령행", 0, 0, value));
        }
        // With no overrides this is still added, as an empty layer.
        return new RawConfig(entries, "cmdline");
    }

    /**
     * 설정 키 단위 경로 역할 검증. 카탈로그의 {@link tgen.domain.config.ConfigKeySpec.PathRole}과
     * 최종 해석 값으로 처리한다.
     *
     * <ul>
     *   <li>{@code NONE}/{@code LOCATIONS} — 건너뛴다.</li>
     *   <li>{@code CREATE_IF_MISSING} — 해석된 디렉터리를 {@link PathProbe#ensureDirectory}로
     *       생성한다.</li>
     *   <li>{@code FILE_PARENT_MUST_BE_WRITABLE} — 해당 파일의 부모 디렉터리를 생성한다.</li>
     *   <li>그 밖의 역할 — {@link ConfigValidator#validatePathKey}로 검증한다.</li>
     * </ul>
     */
    private List<Diagnostic> validatePaths(RawConfig resolved, Path baseDir) {
        List<Diagnostic> out = new ArrayList<>();
        for (ConfigEntry e : resolved.entries()) {
            Optional<ConfigKeySpec> spec = catalog.findForActualKey(e.key());
            // Keys with no catalog spec are skipped here; reporting them is left to keyChecker.
            if (spec.isEmpty()) {
                continue;
            }
            ConfigKeySpec.PathRole role = spec.get().pathRole();
            if (role == ConfigKeySpec.PathRole.NONE || role == ConfigKeySpec.PathRole.LOCATIONS) {
                continue;
            }
            // e.g. a value "out;gen, tmp" is checked as out, gen and tmp. base.dir itself is
            // checked as the folder it already resolved to, not once more against that folder.
            List<String> values = "base.dir".equals(e.key())
                    ? List.of(baseDir.toString()) : splitList(e.values());
            if (role == ConfigKeySpec.PathRole.CREATE_IF_MISSING
                    || role == ConfigKeySpec.PathRole.FILE_PARENT_MUST_BE_WRITABLE) {
                for (String v : values) {
                    // Backslashes become '/' before resolving against baseDir.
                    Path abs = baseDir.resolve(v.replace('\\', '/')).normalize();
                    // For the file-parent role, the directory to ensure is the file's parent, e.g.
                    // base /w with "logs/run.log" gives /w/logs; a path with no parent is used as
                    // is.
                    Path target = role == ConfigKeySpec.PathRole.FILE_PARENT_MUST_BE_WRITABLE
                            ? (abs.getParent() == null ? abs : abs.getParent()) : abs;
                    // A failure is recorded, and the remaining values and keys are still
                    // processed.
                    Outcome<Path> ensured = pathProbe.ensureDirectory(target);
                    if (ensured instanceof Outcome.Failed<Path> f) {
                        out.add(f.why());
                    }
                }
                continue;
            }
            // All other roles are checked by the validator, using the same baseDir and probe.
            out.addAll(validator.validatePathKey(e.key(), values, role, baseDir, pathProbe));
        }
        return out;
    }

    /** 항목별 값을 {@code ;}·{@code ,} 로 분해해 비어 있지 않은 원소 목록으로 만든다. */
    private static List<String> splitList(List<String> raw) {
        List<String> out = new ArrayList<>();
        for (String r : raw) {
            // Limit -1 keeps trailing empty parts, but they and whitespace-only parts are dropped
            // by the isEmpty check.
            for (String part : r.split("[;,]", -1)) {
                String t = part.trim();
                if (!t.isEmpty()) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** base.dir(최종)을 baseDir 로 변환한다 — 미지정/공백이면 첫 설정 파일 디렉터리. */
    private static Path resolveBaseDir(RawConfig resolved, Path firstFileDir) {
        String base = singleValue(resolved, "base.dir");
        if (base == null || base.isBlank()) {
            return firstFileDir;
        }
        // Absolute paths are kept and relative ones resolve against the first file's directory,
        // not workDir; e.g. /w/conf with "..\src" gives /w/src.
        Path p = Path.of(base.trim().replace('\\', '/'));
        return (p.isAbsolute() ? p : firstFileDir.resolve(p)).normalize();
    }

    private static String singleValue(RawConfig config, String key) {
        for (ConfigEntry e : config.entries()) {
            // The first entry with exactly this key wins; an entry with no values gives "", while
            // a missing key gives null.
            if (e.key().equals(key)) {
                return e.values().isEmpty() ? "" : e.values().get(0);
            }
        }
        return null;
    }

    private static boolean hasError(List<Diagnostic> diags) {
        for (Diagnostic d : diags) {
            if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) {
                return true;
            }
        }
        return false;
    }

    /** 설정 없음 + 실패 종료 코드 결과. */
    private ConfigLoadResult fail(List<Diagnostic> diags) {
        // Empty provenance, because no layers were merged.
        return new ConfigLoadResult(Optional.empty(), new ConfigProvenance(List.of()), diags,
                ExitCode.CONFIG);
    }

    private static Diagnostic configErr(ReasonCode code, String name, String message) {
        return new Diagnostic(Severity.ERROR, code, message,
                new SourceLocation(name, 0, 0, Origin.CONFIG), name, List.of("R6-2"));
    }
}
