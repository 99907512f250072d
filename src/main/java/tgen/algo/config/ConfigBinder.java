/*
 * Turns a merged raw configuration into a typed GeneratorConfig by reading every catalog key
 * through a private Ctx helper. Ctx converts strings to booleans, integers, enum values, lists,
 * secrets and prefix maps. It indexes the merged entries by key once and falls back to catalog
 * defaults for absent keys. When a value cannot be converted it appends a Diagnostic instead of
 * throwing, so one bind call reports every problem at once. After all groups are built, bind
 * collects provenance and diagnostics from Ctx, and returns the config only when none of those
 * diagnostics is an ERROR or FATAL.
 */
package tgen.algo.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.ConfigProvenance;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.config.RawConfig;
import tgen.domain.config.SecretString;
import tgen.domain.framework.JdkLevel;

/**
 * {@code RawConfig} → 검증된 {@code GeneratorConfig} 결속기.
 *
 * <p>카탈로그({@link ConfigKeyCatalog})를 따라 엔트리를 그룹 record 로 결속하고,
 * 잘못된 값에 {@code CFG_VALUE_INVALID}, 누락 필수키에 {@code CFG_KEY_REQUIRED}를
 * {@link Diagnostic} 로 산출해 {@link BindResult} 에 담는다.</p>
 */
public final class ConfigBinder {

    /**
     * Only read, never changed: it supplies required flags, default values, allowed enum values
     * and open-name prefixes to every Ctx this binder creates.
     */
    private final ConfigKeyCatalog catalog;

    /**
     * Rejecting null here lets every later bind rely on a catalog being present.
     */
    public ConfigBinder(ConfigKeyCatalog catalog) {
        if (catalog == null) {
            throw new IllegalArgumentException("catalog 는 null 일 수 없다");
        }
        this.catalog = catalog;
    }

    /** 병합된 설정을 결속한다. 오류가 하나라도 있으면 config 는 empty. @throws IllegalArgumentException merged==null */
    public BindResult bind(RawConfig merged, Path baseDir) {
        if (merged == null) {
            throw new IllegalArgumentException("merged 는 null 일 수 없다");
        }
        // A fresh Ctx per call keeps diagnostics and the key index from carrying over between
        // calls, so one binder can be reused.
        Ctx ctx = new Ctx(catalog, merged, baseDir);
        // Required-key checks run first, so their diagnostics come before any value-conversion
        // diagnostics in the returned list.
        ctx.checkRequired();
        // Every group is built even after an error. Each Ctx accessor returns a fallback (empty
        // string, 0, false or an empty collection) and records a diagnostic rather than aborting.
        // The assembled object is then discarded below if any error was seen.
        GeneratorConfig cfg = new GeneratorConfig(
                new GeneratorConfig.InputConfig(
                        ctx.resolvePath("base.dir"), ctx.list("source.dirs"), ctx.list("source.includes"),
                        ctx.list("source.excludes"), ctx.str("source.encoding"),
                        ctx.enumv("source.encodingMode"), ctx.list("source.encodingCandidates"),
                        ctx.str("source.level"), ctx.intv("source.maxFileSizeBytes")),
                new GeneratorConfig.BuildPathConfig(
                        ctx.list("build.classes.dirs"), ctx.list("build.classpath"),
                        ctx.list("lib.spring.path"), ctx.list("lib.sqlmap.path"),
                        ctx.list("lib.junit.path"), ctx.list("lib.test.path"),
                        ctx.list("lib.provided.path"), ctx.str("target.jdkHome"),
                        ctx.list("target.bootClasspath")),
                new GeneratorConfig.OutputConfig(
                        ctx.str("output.dir"), ctx.str("output.resources.dir"),
                        ctx.str("output.encoding"), ctx.bool("output.escapeNonAscii"),
                        ctx.enumv("output.lineSeparator"), ctx.enumv("output.overwrite"),
                        ctx.str("output.backupDir"), ctx.bool("output.sideFile")),
                new GeneratorConfig.TargetConfig(ctx.jdk("target.jdk")),
                new GeneratorConfig.FrameworkConfig(
                        ctx.str("spring.version"), ctx.list("spring.context.locations"),
                        ctx.list("spring.context.classes"), ctx.str("boot.version"),
                        ctx.str("boot.mainClass"), ctx.list("boot.config.locations"),
                        ctx.list("boot.test.profiles"), ctx.enumv("junit.version"),
                        ctx.enumv("test.harness"), ctx.str("test.superclass"),
                        ctx.enumv("test.spring.receiver.type"),
                        ctx.enumv("test.spring.transactional"),
                        ctx.list("test.spring.activeProfiles"),
                        ctx.bool("test.spring.webAppConfiguration"), ctx.str("session.store.type")),
                new GeneratorConfig.SqlMapConfig(
                        ctx.list("sqlmap.dialect"), ctx.list("sqlmap.config.locations"),
                        ctx.list("sqlmap.mapper.locations"), ctx.list("sqlmap.call.methods"),
                        ctx.enumv("sqlmap.useStatementNamespaces"),
                        ctx.enumv("sqlmap.link.suffixMatch"), ctx.bool("sqlmap.wrapper.autodetect"),
                        ctx.bool("sqlmap.xml.allowLocalEntities"),
                        ctx.openMap("sqlmap.typeAliases.")),
                new GeneratorConfig.NamingConfig(
                        ctx.str("naming.testClass.pattern"), ctx.enumv("naming.testClass.unit"),
                        ctx.str("naming.testMethod.pattern"), ctx.enumv("naming.testMethod.nonAscii"),
                        ctx.intv("naming.testMethod.maxLength"), ctx.enumv("naming.conflict")),
                new GeneratorConfig.ScopeConfig(
                        ctx.enumv("scope.private"), ctx.bool("scope.constructors"),
                        ctx.bool("scope.accessors"), ctx.bool("scope.main"),
                        ctx.bool("scope.inherited"), ctx.list("scope.existingTestPatterns"),
                        ctx.bool("scope.signatureFallback")),
                new GeneratorConfig.BranchConfig(
                        ctx.enumv("branch.range.boundary"), ctx.intv("branch.maxCasesPerMethod"),
                        ctx.enumv("branch.constant.style"), ctx.bool("branch.expressionConditions"),
                        ctx.bool("branch.rules.paramVsParam"), ctx.bool("branch.scope.runtimeLoops"),
                        ctx.list("branch.transform.passthrough"),
                        ctx.list("branch.predicate.empty"), ctx.list("branch.predicate.notEmpty"),
                        ctx.intv("trace.depth"),
                        ctx.enumv("branch.placeholder.policy"),
                        ctx.intv("branch.placeholder.maxPerMethod"),
                        ctx.intv("branch.path.maxDepth"),
                        ctx.intv("branch.inline.depth"),
                        ctx.bool("branch.rules.nullCheck"),
                        ctx.bool("branch.rules.booleanFlag"),
                        ctx.bool("branch.rules.rangeBoundary"),
                        ctx.bool("branch.rules.emptyCheck"),
                        ctx.bool("branch.rules.instanceOf"),
                        ctx.bool("branch.rules.mapKey"),
                        ctx.bool("branch.rules.stringPrefix"),
                        ctx.bool("branch.rules.loop"),
                        ctx.enumv("branch.constant.inlineAdopt"),
                        ctx.enumv("branch.compose.accessor"),
                        ctx.bool("branch.extra.nullArguments")),
                new GeneratorConfig.DefaultValueConfig(
                        ctx.openMap("default.", "reference", "collection.size", "array.length"),
                        ctx.enumv("default.reference"),
                        ctx.intv("default.collection.size"), ctx.intv("default.array.length")),
                new GeneratorConfig.AssertConfig(
                        ctx.enumv("assert.level"), ctx.enumv("exception.policy"),
                        ctx.bool("assert.expectThrow")),
                new GeneratorConfig.DbConfig(
                        ctx.list("db.driverPath"), ctx.str("db.type"), ctx.str("db.databaseId"),
                        ctx.str("db.driver"), ctx.str("db.url"), ctx.str("db.username"),
                        ctx.secret("db.password"), ctx.bool("db.testDataSource.generate"),
                        ctx.str("db.testDataSource.beanId"),
                        ctx.enumv("db.testDataSource.password.mode")),
                new GeneratorConfig.ReportConfig(
                        ctx.resolvePath("report.dir"), ctx.list("report.format"),
                        ctx.enumv("log.level"), ctx.resolvePath("log.file"),
                        ctx.str("console.encoding")),
                new GeneratorConfig.RuntimeConfig(
                        ctx.intv("runtime.threads"), ctx.intv("runtime.bodyCacheSize")),
                new GeneratorConfig.CacheConfig(
                        ctx.enumv("cache.mode"), ctx.resolvePath("cache.dir"),
                        ctx.enumv("cache.fingerprint"), ctx.intv("cache.audit.percent")),
                new GeneratorConfig.StoreConfig(ctx.enumv("store.mode"), ctx.str("store.tempDir")),
                new GeneratorConfig.VerifyConfig(
                        ctx.bool("verify.compile"), ctx.list("verify.extra.classpath")),
                new GeneratorConfig.ResolveConfig(ctx.bool("resolve.singleCandidate")),
                new GeneratorConfig.CodeStyleConfig(
                        ctx.str("header.comment"), ctx.str("indent"),
                        ctx.enumv("import.style"), ctx.enumv("comment.language")),
                new GeneratorConfig.ToolConfig(
                        ctx.enumv("tool.config.unknownKeys"), ctx.list("tool.plugins.path")),
                new GeneratorConfig.InstantiationConfig(
                        ctx.intv("instantiate.maxDepth"), ctx.openMap("instantiate.impl."),
                        ctx.intv("instantiate.anonymousMaxMethods"),
                        ctx.bool("synth.setter.byConvention")),
                new GeneratorConfig.WebConfig(
                        ctx.enumv("web.test.mode"), ctx.str("web.baseUrl"),
                        ctx.enumv("web.transport"), ctx.enumv("web.defaultMethod"),
                        ctx.str("web.requestCharset"), ctx.intv("web.connectTimeoutMillis"),
                        ctx.intv("web.readTimeoutMillis"),
                        ctx.enumv("web.server.unreachable"), ctx.enumv("web.assert.status"),
                        ctx.openMap("web.headers."), ctx.openSecretMap("web.cookies."),
                        ctx.list("web.descriptor.locations"), ctx.list("lib.httpclient.path"),
                        new GeneratorConfig.WebSessionConfig(
                                ctx.list("web.session.cookieNames"),
                                ctx.str("web.session.login.path"),
                                ctx.enumv("web.session.login.method"),
                                ctx.secret("web.session.login.body"),
                                ctx.enumv("web.session.login.bodyMode"),
                                ctx.openSecretMap("web.session.login.variants.")))
        );
        // Provenance and diagnostics are returned on success and on failure alike, so callers can
        // still explain where each value came from when the config is empty.
        ConfigProvenance provenance = ctx.buildProvenance();
        // Must be evaluated after all the accessors above, because they are what add the value
        // diagnostics.
        boolean hasError = ctx.hasError();
        return new BindResult(hasError ? Optional.empty() : Optional.of(cfg), provenance,
                ctx.diagnostics());
    }

    // -------- 결속 컨텍스트(오류 수집·값 추출·출처 산출) --------
    private static final class Ctx {
        private final ConfigKeyCatalog catalog;
        /**
         * Keyed by configuration key. A later entry in merged.entries() with the same key replaces
         * an earlier one but keeps the first entry's position. openMap, openSecretMap and
         * buildProvenance iterate in this order.
         */
        private final Map<String, ConfigEntry> byKey = new LinkedHashMap<>();
        /**
         * Every accessor appends to this list, and bind hands out this same list rather than a
         * copy.
         */
        private final List<Diagnostic> diags = new ArrayList<>();
        /** 로더가 정한 절대 기준 디렉터리 — base.dir 와 {@code <base.dir>} 의 값이다(null 이면 설정 값). */
        private final Path baseDir;

        Ctx(ConfigKeyCatalog catalog, RawConfig merged, Path baseDir) {
            this.catalog = catalog;
            this.baseDir = baseDir;
            for (ConfigEntry e : merged.entries()) {
                byKey.put(e.key(), e);
            }
        }

        List<Diagnostic> diagnostics() {
            return diags;
        }

        /**
         * Only ERROR and FATAL count. Since err always produces ERROR, any diagnostic recorded by
         * this class makes the bound config empty.
         */
        boolean hasError() {
            for (Diagnostic d : diags) {
                if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Open-name keys and keys that are not ACTIVE are never treated as required. A REQUIRED
         * key passes if its trimmed first value is non-empty or the catalog gives it a default. An entry
         * with values [""] and no default yields CFG_KEY_REQUIRED located at that entry; a missing
         * entry yields one with no location.
         */
        void checkRequired() {
            for (ConfigKeySpec s : catalog.specs()) {
                if (s.openName() || s.status() != ConfigKeySpec.KeyStatus.ACTIVE) {
                    continue;
                }
                if (s.requirement() == ConfigKeySpec.Requirement.REQUIRED) {
                    ConfigEntry e = byKey.get(s.key());
                    boolean present = e != null && !e.values().isEmpty()
                            && !e.values().get(0).trim().isEmpty();
                    if (!present && s.defaultValue().isEmpty()) {
                        diags.add(err(ReasonCodes.CFG_KEY_REQUIRED, s.key(), e,
                                "필수 설정 키가 없거나 비어 있다. 조치: '" + s.key()
                                        + "' 을(를) 설정하십시오."));
                    }
                }
            }
        }

        /** 키 값(사용자 값은 trim). 부재 키는 카탈로그 기본값, 그것도 없으면 빈 문자열. */
        private String raw(String key) {
            // Only the first value of a multi-valued entry is used. User values are trimmed, but
            // catalog defaults are returned as stored. A key with neither an entry nor a default
            // yields "" rather than an error.
            ConfigEntry e = byKey.get(key);
            if (e != null && !e.values().isEmpty()) {
                return e.values().get(0).trim();
            }
            Optional<ConfigKeySpec> s = catalog.find(key);
            if (s.isPresent() && s.get().defaultValue().isPresent()) {
                return s.get().defaultValue().get();
            }
            return "";
        }

        String str(String key) {
            return raw(key);
        }

        /**
         * 경로 값을 반환한다. 사용자 값은 그대로(trim만) 두고, <b>기본값 유래 값에서만</b>
         * {@code <키>} 토큰을 재귀 해소한다. 정의되지 않은 키와 순환 참조는 오류로 남긴다.
         */
        String resolvePath(String key) {
            // A new visiting set for each top-level call, with keys removed once resolved, means a
            // key reached along two separate branches is not mistaken for a cycle.
            return resolveDerived(key, new LinkedHashSet<>());
        }

        /**
         * Uses the same lookup order as raw. Only a value taken from a catalog default that
         * contains '<' goes through substitution, so a user-written path keeps a literal '<'
         * unchanged.
         */
        private String resolveDerived(String key, Set<String> visiting) {
            // base.dir is the folder the loader resolved, so the default "<base.dir>/tgen-report"
            // lands where the loader checked, whichever directory the tool runs from.
            if ("base.dir".equals(key) && baseDir != null) {
                return baseDir.toString();
            }
            ConfigEntry e = byKey.get(key);
            String value;
            boolean fromDefault;
            if (e != null && !e.values().isEmpty()) {
                value = e.values().get(0).trim();
                fromDefault = false;
            } else {
                Optional<ConfigKeySpec> s = catalog.find(key);
                if (s.isPresent() && s.get().defaultValue().isPresent()) {
                    value = s.get().defaultValue().get();
                    fromDefault = true;
                } else {
                    return "";
                }
            }
            return (fromDefault && value.indexOf('<') >= 0)
                    ? substituteDerived(key, value, visiting) : value;
        }

        /** 기본값 유래 파생 표현 안의 {@code <이름>} 토큰을 재귀 해소한다. */
        private String substituteDerived(String key, String value, Set<String> visiting) {
            // visiting holds the keys currently being expanded, in order. Suppose a's default is
            // "<b>/x" and b's default is "<a>": expanding a adds a, expanding b adds b, and
            // reaching a again fails here and reports a → b → a.
            if (!visiting.add(key)) {
                diags.add(err(ReasonCodes.CFG_INTERPOLATION_CYCLE, key, null,
                        "파생 기본값 꺾쇠 <" + key + "> 가 순환한다: "
                                + String.join(" → ", visiting) + " → " + key
                                + ". 조치: §12.4 기본값의 <키> 참조에서 순환을 끊으십시오."));
                return value;   // 순환 시 원 값을 그대로 둔다 — 오류가 남아 결속 결과는 empty
            }
            // Scans left to right, copying plain characters and replacing each <token> up to the
            // next '>' with that key's resolved value. For example, "<output.dir>/rep" with
            // output.dir set to "out" becomes "out/rep".
            StringBuilder out = new StringBuilder();
            int i = 0;
            while (i < value.length()) {
                char c = value.charAt(i);
                if (c != '<') {
                    out.append(c);
                    i++;
                    continue;
                }
                int end = value.indexOf('>', i + 1);
                if (end < 0) {
                    out.append(value.substring(i));   // 닫히지 않은 '<'는 리터럴 보존
                    break;
                }
                String token = value.substring(i + 1, end);
                // An unknown token is reported and left out of the output rather than kept as
                // text; scanning resumes after its '>'.
                if (catalog.find(token).isEmpty()) {
                    diags.add(err(ReasonCodes.CFG_INTERPOLATION_UNDEFINED, key, null,
                            "파생 기본값 꺾쇠 <" + token + "> 가 정의되지 않은 설정 키다. 조치:"
                                    + " §12.4 의 올바른 키 이름을 쓰십시오."));
                } else {
                    // Recursing through resolveDerived means a referenced key's user value is
                    // taken as is, and only a default is expanded further.
                    out.append(resolveDerived(token, visiting));
                }
                i = end + 1;
            }
            // Removing the key after its expansion is what lets a later, non-cyclic reference to
            // the same key succeed.
            visiting.remove(key);
            return out.toString();
        }

        SecretString secret(String key) {
            // Wraps the same trimmed-or-default value raw returns, with no validation.
            return new SecretString(raw(key));
        }

        /**
         * Accepts only true or false, ignoring case. An empty or absent value is false with no
         * diagnostic; anything else, such as yes, records CFG_VALUE_INVALID and also yields false.
         */
        boolean bool(String key) {
            String v = raw(key);
            if (v.isEmpty()) {
                return false;
            }
            if ("true".equalsIgnoreCase(v)) {
                return true;
            }
            if ("false".equalsIgnoreCase(v)) {
                return false;
            }
            diags.add(err(ReasonCodes.CFG_VALUE_INVALID, key, byKey.get(key),
                    "불리언이 아니다. 기대: true|false, 실제: " + v
                            + ". (yes·1·on 은 받지 않는다)"));
            return false;
        }

        /**
         * An empty value maps to 0 silently. Non-numeric text, or a number outside the int range
         * such as 3000000000, makes parseInt throw; that is recorded as CFG_VALUE_INVALID and also
         * yields 0.
         */
        int intv(String key) {
            String v = raw(key);
            if (v.isEmpty()) {
                return 0;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException ex) {
                diags.add(err(ReasonCodes.CFG_VALUE_INVALID, key, byKey.get(key),
                        "정수가 아니다. 기대: 10진 정수, 실제: " + v));
                return 0;
            }
        }

        /**
         * With no spec or an empty allowed list, any value passes unchanged, case included.
         * Otherwise a case-insensitive match returns the allowed spelling lowercased: with allowed
         * [Strict, Lenient], the value STRICT gives strict. A miss records CFG_VALUE_INVALID and
         * still returns the lowercased input.
         */
        String enumv(String key) {
            String v = raw(key);
            Optional<ConfigKeySpec> s = catalog.find(key);
            List<String> allowed = s.map(ConfigKeySpec::allowedValues).orElse(java.util.List.of());
            if (v.isEmpty()) {
                return "";
            }
            if (allowed.isEmpty()) {
                return v;
            }
            for (String a : allowed) {
                if (a.equalsIgnoreCase(v)) {
                    return a.toLowerCase(Locale.ROOT);
                }
            }
            diags.add(err(ReasonCodes.CFG_VALUE_INVALID, key, byKey.get(key),
                    "허용되지 않은 값. 기대: " + String.join("|", allowed) + ", 실제: " + v));
            return v.toLowerCase(Locale.ROOT);
        }

        /**
         * JdkLevel.parse is used only as a check. Its result is discarded, the original string is
         * returned whether or not it parsed, and any RuntimeException counts as invalid.
         */
        String jdk(String key) {
            String v = raw(key);
            if (v.isEmpty()) {
                return "";
            }
            try {
                JdkLevel.parse(v);
                return v;
            } catch (RuntimeException ex) {
                diags.add(err(ReasonCodes.CFG_VALUE_INVALID, key, byKey.get(key),
                        "JDK 수준 형식이 아니다. 기대: 5 이상 정수 또는 1.2~1.8, 실제: " + v));
                return v;
            }
        }

        /**
         * Unlike raw, this uses every value of the entry. Each is split on ';' or ',', and the
         * parts are trimmed with blanks dropped, so values ["a; b,,c"] give [a, b, c]. A default
         * is split the same way, and a missing key with no default gives an empty immutable list.
         */
        List<String> list(String key) {
            ConfigEntry e = byKey.get(key);
            List<String> src;
            if (e != null && !e.values().isEmpty()) {
                src = e.values();
            } else {
                Optional<ConfigKeySpec> s = catalog.find(key);
                if (s.isPresent() && s.get().defaultValue().isPresent()) {
                    src = java.util.List.of(s.get().defaultValue().get());
                } else {
                    return java.util.List.of();
                }
            }
            List<String> out = new ArrayList<>();
            for (String raw : src) {
                for (String part : raw.split("[;,]", -1)) {
                    String t = part.trim();
                    if (!t.isEmpty()) {
                        out.add(t);
                    }
                }
            }
            return out;
        }

        /** 개방명 prefix 의 sub-key → 값 맵. 제외 접미사에 해당하는 sub-key 는 빠진다. */
        Map<String, String> openMap(String prefix, String... excludedSuffixes) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, ConfigEntry> en : byKey.entrySet()) {
                String key = en.getKey();
                if (key.startsWith(prefix) && key.length() != prefix.length()) {
                    String suffix = key.substring(prefix.length());
                    boolean excluded = false;
                    for (String ex : excludedSuffixes) {
                        if (ex.equals(suffix)) {
                            excluded = true;
                            break;
                        }
                    }
                    if (!excluded) {
                        List<String> vs = en.getValue().values();
                        out.put(suffix, vs.isEmpty() ? "" : vs.get(0));
                    }
                }
            }
            return out;
        }

        /** 개방명 prefix 의 sub-key → 비밀 값({@link SecretString}) 맵. */
        Map<String, SecretString> openSecretMap(String prefix) {
            Map<String, SecretString> out = new LinkedHashMap<>();
            for (Map.Entry<String, ConfigEntry> en : byKey.entrySet()) {
                String key = en.getKey();
                if (key.startsWith(prefix) && key.length() != prefix.length()) {
                    List<String> vs = en.getValue().values();
                    out.put(key.substring(prefix.length()),
                            new SecretString(vs.isEmpty() ? "" : vs.get(0)));
                }
            }
            return out;
        }

        /**
         * Emits one record per ACTIVE fixed key, whether it is set, defaulted or unset. It also
         * emits one record per present entry under each ACTIVE open-name prefix; these are never
         * reported as DEFAULT. Each detail ends with the effective value, secrets masked.
         */
        ConfigProvenance buildProvenance() {
            List<ConfigProvenance.ValueProvenance> vps = new ArrayList<>();
            for (ConfigKeySpec s : catalog.specs()) {
                if (s.status() != ConfigKeySpec.KeyStatus.ACTIVE) {
                    continue;
                }
                if (s.openName()) {
                    String prefix = s.openNamePrefix();
                    for (Map.Entry<String, ConfigEntry> en : byKey.entrySet()) {
                        if (en.getKey().startsWith(prefix) && en.getKey().length() > prefix.length()) {
                            vps.add(provOf(en.getKey(), en.getValue(), Optional.empty()));
                        }
                    }
                } else {
                    vps.add(provOf(s.key(), byKey.get(s.key()), s.defaultValue()));
                }
            }
            return new ConfigProvenance(vps);
        }

        /** 출처 기록에 유효 값을 덧붙인다 — 값이 비면 출처만 남는다. */
        private ConfigProvenance.ValueProvenance provOf(String key, ConfigEntry e,
                Optional<String> def) {
            ConfigProvenance.ValueProvenance vp = clueOf(key, e, def);
            String value = shown(key, e);
            return value.isEmpty() ? vp : new ConfigProvenance.ValueProvenance(key, vp.origin(),
                    vp.detail() + " = " + value, vp.overrides());
        }

        /**
         * --print-config 에 보일 유효 값. 여러 값은 콤마로 잇고, 비밀 키(secret 또는 비밀 이름의
         * 헤더)는 {@link SecretString} 으로 가린다.
         */
        private String shown(String key, ConfigEntry e) {
            String v = e != null && e.values().size() > 1
                    ? String.join(",", e.values()) : resolveDerived(key, new LinkedHashSet<>());
            Optional<ConfigKeySpec> s = catalog.findForActualKey(key);
            boolean secret = s.isPresent() && (s.get().secret() || s.get().isSecretByName(
                    key.substring(s.get().openNamePrefix().length())));
            return secret ? new SecretString(v).toString() : v;
        }

        /**
         * A present entry takes precedence over a default. Entries whose source file equals the
         * command-line marker are COMMAND_LINE; all others are FILE, with detail file:line when
         * the line is positive and the file name alone otherwise.
         */
        private ConfigProvenance.ValueProvenance clueOf(String key, ConfigEntry e,
                Optional<String> def) {
            if (e != null) {
                boolean cmdline = "명령행".equals(e.sourceFile());
                ConfigProvenance.OriginKind kind = cmdline
                        ? ConfigProvenance.OriginKind.COMMAND_LINE : ConfigProvenance.OriginKind.FILE;
                String detail = cmdline ? "명령행 -D" : (e.line() > 0
                        ? e.sourceFile() + ":" + e.line() : e.sourceFile());
                return new ConfigProvenance.ValueProvenance(key, kind, detail, List.of());
            }
            if (def.isPresent()) {
                return new ConfigProvenance.ValueProvenance(key, ConfigProvenance.OriginKind.DEFAULT,
                        "기본값", List.of());
            }
            return new ConfigProvenance.ValueProvenance(key, ConfigProvenance.OriginKind.UNSET,
                    "미설정", List.of());
        }

        /**
         * A CONFIG source location is attached only when the entry is known, so required-key and
         * interpolation errors for absent entries carry none. The key is both prefixed to the
         * message and passed as the diagnostic's subject.
         */
        private Diagnostic err(ReasonCode code, String key, ConfigEntry e, String message) {
            SourceLocation loc = e != null
                    ? new SourceLocation(e.sourceFile(), e.line(), e.column(), Origin.CONFIG) : null;
            return new Diagnostic(Severity.ERROR, code, "키 '" + key + "': " + message, loc, key,
                    List.of("R6-1", "R6-2"));
        }
    }
}
