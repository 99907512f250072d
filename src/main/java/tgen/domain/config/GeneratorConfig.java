/*
 * Holds the generator's full settings as a tree of records, with one component per settings area
 * and one nested record per area. Each nested record checks and normalises its own fields in its
 * compact constructor through shared private helpers: s for strings, cl for string lists, cm for
 * String maps, cms for SecretString maps and nn for nested records and single SecretString values.
 * Every helper throws IllegalArgumentException naming the field. Because each nested record is
 * checked when it is built, sub-records are created first and GeneratorConfig then only rejects
 * null components. Primitive int and boolean fields pass through unchecked.
 */
package tgen.domain.config;

import java.util.List;
import java.util.Map;

/** 하위 설정 레코드를 모은 최종 설정. 모든 컴포넌트는 null 불가이며, 컬렉션은 방어적으로 복사해
 * 불변으로 보관한다. */
public record GeneratorConfig(
        InputConfig input, BuildPathConfig buildPath, OutputConfig output,
        TargetConfig target, FrameworkConfig framework, SqlMapConfig sqlMap,
        NamingConfig naming, ScopeConfig scope, BranchConfig branch,
        DefaultValueConfig defaults, AssertConfig assertion, DbConfig db,
        ReportConfig report, RuntimeConfig runtime, CacheConfig cache,
        StoreConfig store, VerifyConfig verify, ResolveConfig resolve,
        CodeStyleConfig codeStyle, ToolConfig tool, InstantiationConfig instantiation,
        WebConfig web) {

    /**
     * Only null checks are needed here, because each nested record already ran its own validation
     * when it was constructed. The return value of nn is ignored because the reference is kept
     * unchanged.
     */
    public GeneratorConfig {
        nn(input, "input"); nn(buildPath, "buildPath"); nn(output, "output");
        nn(target, "target"); nn(framework, "framework"); nn(sqlMap, "sqlMap");
        nn(naming, "naming"); nn(scope, "scope"); nn(branch, "branch");
        nn(defaults, "defaults"); nn(assertion, "assertion"); nn(db, "db");
        nn(report, "report"); nn(runtime, "runtime"); nn(cache, "cache");
        nn(store, "store"); nn(verify, "verify"); nn(resolve, "resolve");
        nn(codeStyle, "codeStyle"); nn(tool, "tool"); nn(instantiation, "instantiation"); nn(web, "web");
    }

    /**
     * Generic null guard that returns its argument unchanged, so callers can write field =
     * nn(field, ...) in one step. It serves nested records and SecretString values, which have no
     * empty form to fall back on.
     */
    private static <T> T nn(T v, String name) {
        if (v == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다");
        return v;
    }
    /**
     * Rejects only null. An empty string passes and is what callers are told to supply for an
     * absent setting. The value is not trimmed or altered.
     */
    private static String s(String v, String name) {
        if (v == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 \"\")");
        return v;
    }
    /**
     * The result must be assigned back to the component; otherwise the caller's mutable list, not
     * the unmodifiable copy, would be stored.
     */
    private static List<String> cl(List<String> v, String name) {
        if (v == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 목록)");
        // Scanning first turns a null element into an IllegalArgumentException that names the
        // field, where List.copyOf would throw a bare NullPointerException. For example, ["a",
        // null] passed as includes fails here with the includes message.
        for (String e : v) {
            if (e == null) throw new IllegalArgumentException(name + " 에 null 원소가 있다");
        }
        // The copy keeps order and duplicates, and later changes to the caller's list do not reach
        // the record.
        return List.copyOf(v);
    }
    // 맵은 컬렉션 계약과 동일하게 null 키·값을 거부한다(침묵 수용 금지).
    private static Map<String, String> cm(Map<String, String> v, String name) {
        // Absent map settings must arrive as an empty map, never as null.
        if (v == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 맵)");
        // Checking entries before Map.copyOf gives the same field-named exception as cl, instead
        // of the NullPointerException Map.copyOf raises on a null key or value.
        for (Map.Entry<String, String> e : v.entrySet()) {
            if (e.getKey() == null || e.getValue() == null)
                throw new IllegalArgumentException(name + " 에 null 키·값이 있다");
        }
        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so any
        // insertion order in the input, such as header order, is not kept.
        return Map.copyOf(v);
    }
    // 웹 설정용 — SecretString 값을 보존하며 null 키·값을 거부해 cm 과 대칭을 맞춘다.
    private static Map<String, SecretString> cms(Map<String, SecretString> v, String name) {
        if (v == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 맵)");
        for (Map.Entry<String, SecretString> e : v.entrySet()) {
            if (e.getKey() == null || e.getValue() == null)
                throw new IllegalArgumentException(name + " 에 null 키·값이 있다");
        }
        // Values stay SecretString objects; nothing is unwrapped or turned into a String here.
        return Map.copyOf(v);
    }

    /**
     * maxFileSizeBytes is an int stored as given; no bound is checked here.
     */
    public record InputConfig(String baseDir, List<String> sourceDirs, List<String> includes, List<String> excludes,
                              String encoding, String encodingMode, List<String> encodingCandidates, String level,
                              int maxFileSizeBytes) {
        /**
         * The reassignments matter: a compact constructor stores each parameter's final value in
         * its field, so the copies returned by cl are what the record keeps.
         */
        public InputConfig {
            baseDir = s(baseDir, "baseDir"); sourceDirs = cl(sourceDirs, "sourceDirs");
            includes = cl(includes, "includes"); excludes = cl(excludes, "excludes");
            encoding = s(encoding, "encoding"); encodingMode = s(encodingMode, "encodingMode");
            encodingCandidates = cl(encodingCandidates, "encodingCandidates"); level = s(level, "level");
        }
    }

    /**
     * Every path list goes through cl. Only jdkHome is a single string, and it may be empty.
     */
    public record BuildPathConfig(List<String> classesDirs, List<String> classpath, List<String> springPath,
                                  List<String> sqlmapPath, List<String> junitPath, List<String> testPath,
                                  List<String> providedPath, String jdkHome, List<String> bootClasspath) {
        public BuildPathConfig {
            classesDirs = cl(classesDirs, "classesDirs"); classpath = cl(classpath, "classpath");
            springPath = cl(springPath, "springPath"); sqlmapPath = cl(sqlmapPath, "sqlmapPath");
            junitPath = cl(junitPath, "junitPath"); testPath = cl(testPath, "testPath");
            providedPath = cl(providedPath, "providedPath"); jdkHome = s(jdkHome, "jdkHome");
            bootClasspath = cl(bootClasspath, "bootClasspath");
        }
    }

    /**
     * escapeNonAscii and sideFile are primitives and cannot be null, so only the six strings are
     * checked.
     */
    public record OutputConfig(String dir, String resourcesDir, String encoding, boolean escapeNonAscii,
                               String lineSeparator, String overwrite, String backupDir, boolean sideFile) {
        public OutputConfig {
            dir = s(dir, "dir"); resourcesDir = s(resourcesDir, "resourcesDir");
            encoding = s(encoding, "encoding"); lineSeparator = s(lineSeparator, "lineSeparator");
            overwrite = s(overwrite, "overwrite"); backupDir = s(backupDir, "backupDir");
        }
    }

    public record TargetConfig(String jdk) {
        public TargetConfig { jdk = s(jdk, "jdk"); }
    }

    /**
     * springWebAppConfiguration is the only primitive here and the only component the constructor
     * leaves unchecked.
     */
    public record FrameworkConfig(String springVersion, List<String> springContextLocations,
                                  List<String> springContextClasses, String bootVersion, String bootMainClass,
                                  List<String> bootConfigLocations, List<String> bootTestProfiles,
                                  String junitVersion, String harness, String superclass, String springReceiverType,
                                  String springTransactional, List<String> springActiveProfiles,
                                  boolean springWebAppConfiguration, String sessionStoreType) {
        public FrameworkConfig {
            springVersion = s(springVersion, "springVersion");
            springContextLocations = cl(springContextLocations, "springContextLocations");
            springContextClasses = cl(springContextClasses, "springContextClasses");
            bootVersion = s(bootVersion, "bootVersion"); bootMainClass = s(bootMainClass, "bootMainClass");
            bootConfigLocations = cl(bootConfigLocations, "bootConfigLocations");
            bootTestProfiles = cl(bootTestProfiles, "bootTestProfiles");
            junitVersion = s(junitVersion, "junitVersion"); harness = s(harness, "harness");
            superclass = s(superclass, "superclass"); springReceiverType = s(springReceiverType, "springReceiverType");
            springTransactional = s(springTransactional, "springTransactional");
            springActiveProfiles = cl(springActiveProfiles, "springActiveProfiles");
            sessionStoreType = s(sessionStoreType, "sessionStoreType");
        }
    }

    /**
     * typeAliases goes through cm, so it follows the same null and copy rules as the lists beside
     * it. The two booleans need no check.
     */
    public record SqlMapConfig(List<String> dialect, List<String> configLocations, List<String> mapperLocations,
                               List<String> callMethods, String useStatementNamespaces, String linkSuffixMatch,
                               boolean wrapperAutodetect, boolean xmlAllowLocalEntities,
                               Map<String, String> typeAliases) {
        public SqlMapConfig {
            dialect = cl(dialect, "dialect"); configLocations = cl(configLocations, "configLocations");
            mapperLocations = cl(mapperLocations, "mapperLocations"); callMethods = cl(callMethods, "callMethods");
            useStatementNamespaces = s(useStatementNamespaces, "useStatementNamespaces");
            linkSuffixMatch = s(linkSuffixMatch, "linkSuffixMatch");
            typeAliases = cm(typeAliases, "typeAliases");
        }
    }

    public record DbConfig(List<String> driverPath, String type, String databaseId, String driver, String url,
                           String username, SecretString password, boolean testDataSourceGenerate,
                           String testDataSourceBeanId, String testDataSourcePasswordMode) {
        public DbConfig {
            driverPath = cl(driverPath, "driverPath"); type = s(type, "type");
            databaseId = s(databaseId, "databaseId"); driver = s(driver, "driver"); url = s(url, "url");
            // password goes through nn rather than s, so there is no empty-string fallback. An
            // absent password still has to be given as a SecretString instance.
            username = s(username, "username"); password = nn(password, "password");
            testDataSourceBeanId = s(testDataSourceBeanId, "testDataSourceBeanId");
            testDataSourcePasswordMode = s(testDataSourcePasswordMode, "testDataSourcePasswordMode");
        }
    }

    /**
     * testMethodMaxLength is stored as given; zero or negative values are not rejected here.
     */
    public record NamingConfig(String testClassPattern, String testClassUnit, String testMethodPattern,
                               String testMethodNonAscii, int testMethodMaxLength, String conflict) {
        public NamingConfig {
            testClassPattern = s(testClassPattern, "testClassPattern"); testClassUnit = s(testClassUnit, "testClassUnit");
            testMethodPattern = s(testMethodPattern, "testMethodPattern");
            testMethodNonAscii = s(testMethodNonAscii, "testMethodNonAscii"); conflict = s(conflict, "conflict");
        }
    }

    /**
     * Apart from the booleans, only privateMethods and existingTestPatterns need checking.
     */
    public record ScopeConfig(String privateMethods, boolean constructors, boolean accessors, boolean main,
                              boolean inherited, List<String> existingTestPatterns, boolean signatureFallback) {
        public ScopeConfig {
            privateMethods = s(privateMethods, "privateMethods");
            existingTestPatterns = cl(existingTestPatterns, "existingTestPatterns");
        }
    }

    /**
     * The int limits (maxCasesPerMethod, traceDepth, placeholderMaxPerMethod, pathMaxDepth,
     * inlineDepth) and all rules flags pass through unchecked. Only the strings and the three
     * pattern lists are validated.
     */
    public record BranchConfig(String rangeBoundary, int maxCasesPerMethod, String constantStyle,
                               boolean expressionConditions, boolean rulesParamVsParam, boolean scopeRuntimeLoops,
                               List<String> transformPassthrough, List<String> predicateEmpty,
                               List<String> predicateNotEmpty, int traceDepth, String placeholderPolicy,
                               int placeholderMaxPerMethod, int pathMaxDepth, int inlineDepth,
                               boolean rulesNullCheck, boolean rulesBooleanFlag, boolean rulesRangeBoundary,
                               boolean rulesEmptyCheck, boolean rulesInstanceOf, boolean rulesMapKey,
                               boolean rulesStringPrefix, boolean rulesLoop, String constantInlineAdopt,
                               String composeAccessor, boolean extraNullArguments) {
        public BranchConfig {
            rangeBoundary = s(rangeBoundary, "rangeBoundary"); constantStyle = s(constantStyle, "constantStyle");
            transformPassthrough = cl(transformPassthrough, "transformPassthrough");
            predicateEmpty = cl(predicateEmpty, "predicateEmpty");
            predicateNotEmpty = cl(predicateNotEmpty, "predicateNotEmpty");
            placeholderPolicy = s(placeholderPolicy, "placeholderPolicy");
            constantInlineAdopt = s(constantInlineAdopt, "constantInlineAdopt");
            composeAccessor = s(composeAccessor, "composeAccessor");
        }
    }

    /**
     * collectionSize and arrayLength are taken as given, with no range check.
     */
    public record DefaultValueConfig(Map<String, String> byType, String reference, int collectionSize, int arrayLength) {
        public DefaultValueConfig {
            byType = cm(byType, "byType"); reference = s(reference, "reference");
        }
    }

    public record AssertConfig(String level, String exceptionPolicy, boolean expectThrow) {
        public AssertConfig {
            level = s(level, "level"); exceptionPolicy = s(exceptionPolicy, "exceptionPolicy");
        }
    }

    public record ReportConfig(String dir, List<String> format, String logLevel, String logFile, String consoleEncoding) {
        public ReportConfig {
            dir = s(dir, "dir"); format = cl(format, "format"); logLevel = s(logLevel, "logLevel");
            logFile = s(logFile, "logFile"); consoleEncoding = s(consoleEncoding, "consoleEncoding");
        }
    }

    /**
     * With only primitive components nothing can be null, so no compact constructor is needed.
     */
    public record RuntimeConfig(int threads, int bodyCacheSize) { }

    public record CacheConfig(String mode, String dir, String fingerprint, int auditPercent) {
        public CacheConfig {
            mode = s(mode, "mode"); dir = s(dir, "dir"); fingerprint = s(fingerprint, "fingerprint");
        }
    }

    public record StoreConfig(String mode, String tempDir) {
        public StoreConfig {
            mode = s(mode, "mode"); tempDir = s(tempDir, "tempDir");
        }
    }

    public record VerifyConfig(boolean compile, List<String> extraClasspath) {
        public VerifyConfig { extraClasspath = cl(extraClasspath, "extraClasspath"); }
    }

    /**
     * Like RuntimeConfig, a single boolean needs no validation.
     */
    public record ResolveConfig(boolean singleCandidate) { }

    public record CodeStyleConfig(String headerComment, String indent, String importStyle, String commentLanguage) {
        public CodeStyleConfig {
            headerComment = s(headerComment, "headerComment"); indent = s(indent, "indent");
            importStyle = s(importStyle, "importStyle"); commentLanguage = s(commentLanguage, "commentLanguage");
        }
    }

    public record ToolConfig(String unknownKeys, List<String> pluginsPath) {
        public ToolConfig { unknownKeys = s(unknownKeys, "unknownKeys"); pluginsPath = cl(pluginsPath, "pluginsPath"); }
    }

    /**
     * maxDepth and anonymousMaxMethods are stored unchecked; only impl is validated and copied.
     */
    public record InstantiationConfig(int maxDepth, Map<String, String> impl,
                                      int anonymousMaxMethods, boolean synthSetterByConvention) {
        public InstantiationConfig { impl = cm(impl, "impl"); }
    }

    /**
     * 웹 계약 테스트 설정. {@code session} 하위 레코드가 로그인·세션 필드를 소유한다.
     * {@code cookies} 값은 {@link SecretString} 으로 보관한다.
     */
    public record WebConfig(
            String testMode, String baseUrl, String transport, String defaultMethod, String requestCharset,
            int connectTimeoutMillis, int readTimeoutMillis, String serverUnreachable, String assertStatus,
            Map<String, String> headers, Map<String, SecretString> cookies,
            List<String> descriptorLocations, List<String> httpClientPath,
            WebSessionConfig session) {
        /**
         * connectTimeoutMillis and readTimeoutMillis are ints stored as given, with no range
         * check.
         */
        public WebConfig {
            testMode = s(testMode, "testMode"); baseUrl = s(baseUrl, "baseUrl");
            transport = s(transport, "transport"); defaultMethod = s(defaultMethod, "defaultMethod");
            requestCharset = s(requestCharset, "requestCharset");
            serverUnreachable = s(serverUnreachable, "serverUnreachable");
            assertStatus = s(assertStatus, "assertStatus");
            // headers and cookies differ only in value type: headers keep String values through
            // cm, and cookies keep SecretString values through cms. Both refuse null keys and
            // values.
            headers = cm(headers, "headers"); cookies = cms(cookies, "cookies");
            descriptorLocations = cl(descriptorLocations, "descriptorLocations");
            httpClientPath = cl(httpClientPath, "httpClientPath");
            // Only null is checked, since WebSessionConfig validates its own fields when it is
            // built.
            session = nn(session, "session");
        }
    }

    /** web 세션·로그인 하위 레코드. {@code loginBody}·{@code loginVariants} 값은 {@link SecretString}. */
    public record WebSessionConfig(
            List<String> cookieNames, String loginPath, String loginMethod,
            SecretString loginBody, String loginBodyMode, Map<String, SecretString> loginVariants) {
        public WebSessionConfig {
            cookieNames = cl(cookieNames, "cookieNames"); loginPath = s(loginPath, "loginPath");
            // loginBody, like DbConfig.password, is checked with nn, so an absent body must still
            // be a SecretString, not an empty string.
            loginMethod = s(loginMethod, "loginMethod"); loginBody = nn(loginBody, "loginBody");
            loginBodyMode = s(loginBodyMode, "loginBodyMode");
            loginVariants = cms(loginVariants, "loginVariants");
        }
    }
}
