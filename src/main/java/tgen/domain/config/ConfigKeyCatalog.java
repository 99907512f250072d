/*
 * Collects the built-in configuration key specifications and answers lookups by key string. The
 * constructor copies the given list, indexes it by exact key in registration order, and then
 * checks the catalog-wide rules, so any catalog that exists has already passed them. standard()
 * assembles the full list through the ConfigKeySpec builder and passes it to that same
 * constructor. find matches a registered key exactly. findForActualKey first tries an exact match
 * and then maps a concrete key onto the open-name spec whose prefix covers it. The spec list and
 * the index are fixed after construction and are only read by the lookups.
 */
package tgen.domain.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 설정 키 카탈로그: 설정 키 명세를 모아 두고 키 문자열로 조회한다.
 *
 * <p>생성 시 중복 키, 한 키가 다른 키의 접두 경로가 되는 경우, 허용 목록 밖의
 * 열린 이름 키와 열린 이름 키의 개수를 검사해 어긋나면 구성을 거부한다.
 */
public final class ConfigKeyCatalog {

    /**
     * Immutable copy of the constructor argument, kept in its original order. findForActualKey
     * scans it in this order for open-name matches, and specs() returns it directly.
     */
    private final List<ConfigKeySpec> specs;
    /**
     * Exact-key index built from specs. It is a LinkedHashMap, so iteration follows registration
     * order. It is filled once in the constructor and is never modified or exposed afterwards.
     */
    private final Map<String, ConfigKeySpec> byKey;

    /**
     * Validates in a fixed order: the argument shape first (IllegalArgumentException), then
     * duplicate keys while indexing, then the segment-prefix and open-name rules (both
     * IllegalStateException). If any step throws, no catalog is produced.
     */
    public ConfigKeyCatalog(List<ConfigKeySpec> specs) {
        // An empty list is rejected here. Otherwise it would fail only later, as an open-name
        // count of 0 against six allowed prefixes.
        if (specs == null || specs.isEmpty()) {
            throw new IllegalArgumentException("specs 는 null·빈 목록일 수 없다");
        }
        // Null elements are caught explicitly so the caller gets an IllegalArgumentException that
        // names the problem. List.copyOf below would also reject them, but with a
        // NullPointerException.
        for (ConfigKeySpec s : specs) {
            if (s == null) {
                throw new IllegalArgumentException("specs 에 null 원소가 있다");
            }
        }
        // Copying before indexing and checking means later changes to the caller's list cannot
        // alter a catalog that has already been validated.
        this.specs = List.copyOf(specs);
        // Indexing runs before checkInvariants, so two specs with the same key are reported as a
        // duplicate. isSegmentPrefix returns false for equal keys and would never catch them.
        this.byKey = indexByKey(this.specs);
        checkInvariants(this.specs);
    }

    /**
     * Builds the exact-key map in list order and fails on the first repeated key. Map.put returns
     * the previous value, so a non-null return means the key was already present. For a list of
     * specs with keys a, b, a, the third put returns the first a and the exception names key a.
     */
    private static Map<String, ConfigKeySpec> indexByKey(List<ConfigKeySpec> specs) {
        Map<String, ConfigKeySpec> map = new LinkedHashMap<>();
        for (ConfigKeySpec s : specs) {
            // The exception leaves the map half built, but the map is local and is dropped
            // together with the failed constructor call.
            if (map.put(s.key(), s) != null) {
                throw new IllegalStateException("중복 키: " + s.key());
            }
        }
        return map;
    }

    /**
     * 열린 이름 키에 허용된 접두사 전체. 카탈로그의 열린 이름 키는 이 접두사마다
     * 정확히 하나씩 있어야 한다.
     */
    private static final List<String> ALLOWED_OPEN_NAME_PREFIXES = List.of(
            "default.", "sqlmap.typeAliases.", "instantiate.impl.",
            "web.headers.", "web.cookies.", "web.session.login.variants.");

    /** 키 불변식: 어떤 키도 다른 키의 접두 경로가 아니고, 열린 이름 키는 허용 목록 안에 있으며
     *  그 수가 허용 목록의 크기와 같다. */
    private static void checkInvariants(List<ConfigKeySpec> specs) {
        // Every ordered pair is compared, so the prefix test runs in both directions and the check
        // is quadratic in the number of specs. If a key web.session were registered, the pair
        // (web.session, web.session.cookieNames) would throw. Specs are compared by identity, so a
        // spec is never tested against itself.
        for (ConfigKeySpec a : specs) {
            for (ConfigKeySpec b : specs) {
                // Only a whole-segment prefix is forbidden. Keys that merely share leading
                // characters, such as source.encoding and source.encodingMode, pass this test.
                if (a != b && isSegmentPrefix(a.key(), b.key())) {
                    throw new IllegalStateException("접두 경로 금지 위반: \"" + a.key()
                            + "\" 는 \"" + b.key() + "\" 의 접두 경로다");
                }
            }
        }
        // 열린 이름 키 제한: 접두사는 허용 목록의 것이어야 하고, 개수는 허용 목록의 크기와 같아야 한다.
        int openCount = 0;
        // Only specs flagged as open-name are counted. Every other spec is skipped by the continue
        // before the prefix check.
        for (ConfigKeySpec s : specs) {
            if (!s.openName()) {
                continue;
            }
            // The count is raised before the prefix check. A disallowed prefix therefore throws at
            // once with the key and prefix in the message, rather than surfacing only as a wrong
            // total.
            openCount++;
            // The prefix reported by the spec must equal one of the six allowed strings exactly,
            // including the trailing dot.
            if (!ALLOWED_OPEN_NAME_PREFIXES.contains(s.openNamePrefix())) {
                throw new IllegalStateException("허용되지 않은 열린 이름 키: "
                        + s.key() + " (접두사 " + s.openNamePrefix() + ")");
            }
        }
        // After the loop, the count must equal the size of the allowed list, which is six.
        // standard() registers six open-name keys, so adding a seventh without extending
        // ALLOWED_OPEN_NAME_PREFIXES, or removing one, makes construction throw.
        if (openCount != ALLOWED_OPEN_NAME_PREFIXES.size()) {
            throw new IllegalStateException("열린 이름 키 수가 "
                    + ALLOWED_OPEN_NAME_PREFIXES.size() + " 이 아니다: " + openCount);
        }
    }

    /** {@code prefix} 가 {@code key} 의 접두 경로인지({@code key} 가 {@code prefix + "."}로 시작하고 더 긴지). */
    private static boolean isSegmentPrefix(String prefix, String key) {
        // A key equal to or shorter than the candidate prefix can never lie under it. This guard
        // also keeps the charAt below within range.
        if (prefix.length() >= key.length()) {
            return false;
        }
        // The character right after the prefix must be a dot, so whole segments are compared. For
        // source.encoding against source.encodingMode, startsWith is true but charAt(15) is 'M',
        // so the result is false and both keys may coexist. For a.b against a.b.c, charAt(3) is
        // '.', so the result is true.
        return key.startsWith(prefix) && key.charAt(prefix.length()) == '.';
    }

    /**
     * Returns the unmodifiable copy made by the constructor, in registration order. It is the same
     * list findForActualKey scans.
     */
    public List<ConfigKeySpec> specs() { return specs; }

    /**
     * Counts registered specs, including the six open-name specs, each of which counts once
     * however many concrete keys it covers.
     */
    public int size() { return specs.size(); }

    /**
     * Exact match only. A concrete open-name key such as default.int is not in the index and
     * yields empty here; findForActualKey handles those. A null key returns empty without touching
     * the map.
     */
    public Optional<ConfigKeySpec> find(String key) {
        if (key == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byKey.get(key));
    }

    /**
     * 실제 키를 카탈로그 항목으로 해소한다. 정적 키가 우선이고, 없을 때만
     * 열린 이름 키 접두사로 찾는다.
     */
    public Optional<ConfigKeySpec> findForActualKey(String actualKey) {
        // A null key resolves to nothing, the same as an unknown key.
        if (actualKey == null) {
            return Optional.empty();
        }
        // A static key always wins over an open-name match. default.reference is registered
        // exactly, so it resolves to its own spec even though it begins with default., one of the
        // allowed open-name prefixes.
        ConfigKeySpec exact = byKey.get(actualKey);
        if (exact != null) {
            return Optional.of(exact);
        }
        // Falls back to a linear scan in registration order and returns the first open-name spec
        // whose prefix the key starts with. The key must be strictly longer than the prefix, so a
        // key equal to the prefix string alone matches nothing. The remainder is not limited to
        // one segment, so deeper names under a prefix also match.
        for (ConfigKeySpec s : specs) {
            if (s.openName() && actualKey.startsWith(s.openNamePrefix())
                    && actualKey.length() > s.openNamePrefix().length()) {
                return Optional.of(s);
            }
        }
        // Empty when neither an exact key nor any open-name prefix covers the key.
        return Optional.empty();
    }

    // ---- 등록 도우미 ----

    private static ConfigKeySpec.Builder spec(String key, ConfigKeySpec.ValueType type) {
        // Starts a builder for one key. Every registration in standard() ends with build(), and
        // that built spec is what goes into the list.
        return ConfigKeySpec.of(key, type);
    }

    /** 표준 설정 키 집합. */
    public static ConfigKeyCatalog standard() {
        // 151 is only the initial capacity of the ArrayList. The list grows if more keys are
        // added, and size() reports the actual list length, not this number.
        List<ConfigKeySpec> s = new ArrayList<>(151);

        // === 상대 경로의 기준 + 대상 소스 정의 ===
        s.add(spec("base.dir", ConfigKeySpec.ValueType.PATH)
                .pathRole(ConfigKeySpec.PathRole.MUST_EXIST_DIR)
                .desc("상대 경로의 기준 디렉터리")
                .reqIds("R21-3", "DS-29")
                .build());
        // source.dirs is one of the few keys marked required. Like every list-valued key, it calls
        // list() right after spec(), and its path role demands an existing directory, the same
        // role base.dir uses.
        s.add(spec("source.dirs", ConfigKeySpec.ValueType.PATHLIST).list().required()
                .pathRole(ConfigKeySpec.PathRole.MUST_EXIST_DIR)
                .desc("분석할 자바 소스 루트(패키지 최상위)들")
                .reqIds("R1-1", "DS-01")
                .build());
        // A list key's default is written as one string. Here it is a single pattern, while
        // source.encodingCandidates below gives a comma-separated pair.
        s.add(spec("source.includes", ConfigKeySpec.ValueType.PATTERN).list().def("**/*.java")
                .desc("포함할 소스 파일 패턴")
                .reqIds("R1-3", "DS-03")
                .build());
        s.add(spec("source.excludes", ConfigKeySpec.ValueType.PATTERN).list()
                .desc("제외할 소스 파일 패턴")
                .reqIds("R1-3")
                .build());
        // source.encoding is typed CHARSET, while output.encoding and console.encoding further
        // down are STRING because their defaults are keywords rather than charset names.
        s.add(spec("source.encoding", ConfigKeySpec.ValueType.CHARSET).def("UTF-8")
                .desc("소스 파일의 문자셋")
                .reqIds("R10-2", "DS-19")
                .build());
        // ENUM keys name their permitted values with allow(). The default explicit is one of them,
        // and every ENUM default in standard() is drawn from its own allow list.
        s.add(spec("source.encodingMode", ConfigKeySpec.ValueType.ENUM).def("explicit")
                .allow("explicit", "auto")
                .desc("문자셋 판정 방식")
                .reqIds("DS-19")
                .build());
        // The default lists two charset names separated by a comma, matching the list() flag on
        // this key.
        s.add(spec("source.encodingCandidates", ConfigKeySpec.ValueType.CHARSET).list().def("UTF-8,MS949")
                .desc("자동 판정·복구에 쓸 후보 문자셋")
                .reqIds("R10-2")
                .build());
        // source.level has no default. Its description ties an unset value to target.jdk, a link
        // the catalog keeps only as description text.
        s.add(spec("source.level", ConfigKeySpec.ValueType.JDK_LEVEL)
                .desc("소스를 구문 분석할 문법 수준(미지정이면 target.jdk 와 같음)")
                .reqIds("R10-1", "DS-39")
                .build());
        // The default 4194304 is 4 × 1024 × 1024 bytes, that is 4 MiB.
        s.add(spec("source.maxFileSizeBytes", ConfigKeySpec.ValueType.INT).def("4194304")
                .desc("이 크기를 넘는 소스 파일은 건너뛴다(바이트)")
                .reqIds("IR-12")
                .build());

        // === 클래스패스 (P1/P2/P3/P4/P6/P7/P8) ===
        s.add(spec("build.classes.dirs", ConfigKeySpec.ValueType.PATHLIST).list()
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P1 대상 프로젝트의 class 출력 디렉터리들")
                .reqIds("R1-2", "DS-02")
                .build());
        // build.classes.dirs and build.classpath carry BootScope.COMMON_USAGE. The lib.*.path keys
        // below set no boot scope and keep whatever the builder assigns when boot() is not called.
        s.add(spec("build.classpath", ConfigKeySpec.ValueType.PATHLIST).list()
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P2 대상 프로젝트의 의존 라이브러리")
                .reqIds("R1-2", "R21-1", "R23-3")
                .build());
        // The library path keys use SHOULD_EXIST rather than MUST_EXIST_DIR, the stricter role
        // given to base.dir, source.dirs and target.jdkHome.
        s.add(spec("lib.spring.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P3 스프링 jar 가 build.classpath 밖에 있을 때")
                .reqIds("R21-1")
                .build());
        s.add(spec("lib.sqlmap.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P4 iBATIS·MyBatis·mybatis-spring jar")
                .reqIds("R21-1")
                .build());
        s.add(spec("lib.junit.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P6 JUnit jar")
                .reqIds("R21-1", "R24-2")
                .build());
        s.add(spec("lib.test.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P7 테스트 지원 jar")
                .reqIds("R21-1")
                .build());
        s.add(spec("lib.provided.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P8 WAS·컨테이너 제공 라이브러리")
                .reqIds("R21-1")
                .build());

        // === 대상 JDK (P9) ===
        s.add(spec("target.jdkHome", ConfigKeySpec.ValueType.PATH)
                .pathRole(ConfigKeySpec.PathRole.MUST_EXIST_DIR)
                .desc("P9 테스트 대상 JDK 의 설치 디렉터리")
                .reqIds("DS-33")
                .build());
        // target.bootClasspath and target.jdkHome both describe the target JDK. Nothing in this
        // catalog makes them exclusive or requires either one.
        s.add(spec("target.bootClasspath", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P9 대상 JDK 클래스 라이브러리를 jar 목록으로 직접 줄 때")
                .reqIds("DS-33")
                .build());
        // target.jdk is required and has no default. source.level's description falls back to it.
        s.add(spec("target.jdk", ConfigKeySpec.ValueType.JDK_LEVEL).required()
                .desc("생성되는 테스트가 컴파일·실행될 JDK 수준")
                .reqIds("R5-1", "R24-3", "DS-15", "DS-37")
                .build());

        // === 출력·덮어쓰기 ===
        s.add(spec("output.dir", ConfigKeySpec.ValueType.PATH).required()
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("생성된 테스트 소스의 루트")
                .reqIds("IR-03", "DS-23", "R7-1")
                .build());
        // output.resources.dir is conditional. The catalog stores only that flag, and the
        // triggering condition, db.testDataSource.generate=true, appears only in the description
        // text.
        s.add(spec("output.resources.dir", ConfigKeySpec.ValueType.PATH).conditional()
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("생성된 자원 파일의 루트(db.testDataSource.generate=true 이면 필수)")
                .reqIds("R20-3")
                .build());
        // Typed STRING rather than CHARSET, because its default is the keyword source instead of a
        // charset name.
        s.add(spec("output.encoding", ConfigKeySpec.ValueType.STRING).def("source")
                .desc("생성 파일의 문자셋(source=대상 소스와 같게 또는 문자셋 이름)")
                .reqIds("DS-19")
                .build());
        s.add(spec("output.escapeNonAscii", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("생성 코드의 비ASCII 문자를 \\uXXXX 로 적는다")
                .reqIds("P9")
                .build());
        s.add(spec("output.lineSeparator", ConfigKeySpec.ValueType.ENUM).def("lf")
                .allow("lf", "crlf")
                .desc("줄바꿈")
                .reqIds("IR-07")
                .build());
        // output.overwrite's value backup is what makes output.backupDir conditional, per that
        // key's description.
        s.add(spec("output.overwrite", ConfigKeySpec.ValueType.ENUM).def("safe")
                .allow("safe", "skip", "overwrite", "backup")
                .desc("같은 경로에 파일이 이미 있을 때")
                .reqIds("IR-02", "DS-22")
                .build());
        // Another conditional key whose condition, output.overwrite=backup, lives only in the
        // description.
        s.add(spec("output.backupDir", ConfigKeySpec.ValueType.PATH).conditional()
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("backup 정책의 백업 폴더(output.overwrite=backup 이면 필수)")
                .reqIds("IR-02")
                .build());
        s.add(spec("output.sideFile", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("건너뛴 파일의 새 내용을 <이름>.java.tgen-new 로 곁에 저장")
                .reqIds("IR-02")
                .build());

        // === 테스트 대상 기능(spring·sqlmap·db 팩) ===
        s.add(spec("spring.version", ConfigKeySpec.ValueType.VERSION).def("auto")
                .allow("auto", "none")
                .desc("스프링 세대의 지정(auto/none/버전)")
                .reqIds("R2-3")
                .build());
        // Spring context locations carry BootScope.NON_BOOT and the LOCATIONS path role, and are
        // conditional with no condition text beyond the flag.
        s.add(spec("spring.context.locations", ConfigKeySpec.ValueType.LOCATIONS).list().conditional()
                .boot(ConfigKeySpec.BootScope.NON_BOOT)
                .pathRole(ConfigKeySpec.PathRole.LOCATIONS)
                .desc("테스트가 띄울 스프링 빈 XML 의 위치")
                .reqIds("R2-1")
                .build());
        s.add(spec("spring.context.classes", ConfigKeySpec.ValueType.FQCN).list().conditional()
                .boot(ConfigKeySpec.BootScope.NON_BOOT)
                .desc("테스트가 띄울 @Configuration 클래스")
                .reqIds("R2-1")
                .build());
        // Like spring.version, boot.version is typed VERSION with an allow list holding only the
        // keywords auto and none. It carries BootScope.BOOT.
        s.add(spec("boot.version", ConfigKeySpec.ValueType.VERSION).def("auto")
                .boot(ConfigKeySpec.BootScope.BOOT).allow("auto", "none")
                .desc("Boot 세대의 지정(auto/none/버전)")
                .reqIds("R23-1")
                .build());
        s.add(spec("boot.mainClass", ConfigKeySpec.ValueType.FQCN).conditional()
                .boot(ConfigKeySpec.BootScope.BOOT)
                .desc("@SpringBootTest 의 기준 클래스")
                .reqIds("R23-1")
                .build());
        s.add(spec("boot.config.locations", ConfigKeySpec.ValueType.LOCATIONS).list()
                .boot(ConfigKeySpec.BootScope.BOOT)
                .pathRole(ConfigKeySpec.PathRole.LOCATIONS)
                .desc("application.* 의 위치")
                .reqIds("R23-4")
                .build());
        s.add(spec("boot.test.profiles", ConfigKeySpec.ValueType.STRING).list()
                .boot(ConfigKeySpec.BootScope.BOOT)
                .desc("테스트에서 활성화할 프로파일")
                .reqIds("R23-4")
                .build());
        // junit.version and test.harness carry COMMON_USAGE and default to auto, which appears in
        // both allow lists.
        s.add(spec("junit.version", ConfigKeySpec.ValueType.ENUM).def("auto")
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .allow("auto", "4", "5")
                .desc("생성할 JUnit 세대")
                .reqIds("R24-1", "R24-2", "DS-17")
                .build());
        s.add(spec("test.harness", ConfigKeySpec.ValueType.ENUM).def("auto")
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .allow("auto", "plain", "spring", "spring-manual", "boot")
                .desc("대상 객체를 얻는 방식")
                .reqIds("DS-07", "DS-34", "DS-38")
                .build());
        s.add(spec("test.superclass", ConfigKeySpec.ValueType.FQCN)
                .desc("생성되는 모든 테스트 클래스가 상속할 상위 클래스")
                .reqIds("I-6")
                .build());
        s.add(spec("test.spring.receiver.type", ConfigKeySpec.ValueType.ENUM).def("class")
                .allow("class", "interface")
                .desc("컨텍스트에서 얻는 대상 객체의 선언 타입")
                .reqIds("DS-34")
                .build());
        s.add(spec("test.spring.transactional", ConfigKeySpec.ValueType.ENUM).def("auto")
                .allow("auto", "true", "false")
                .desc("테스트 클래스에 @Transactional 부착")
                .reqIds("DS-34")
                .build());
        s.add(spec("test.spring.activeProfiles", ConfigKeySpec.ValueType.STRING).list()
                .boot(ConfigKeySpec.BootScope.NON_BOOT)
                .desc("@ActiveProfiles(스프링 3.1 이상)")
                .reqIds("DS-34")
                .build());
        s.add(spec("test.spring.webAppConfiguration", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .boot(ConfigKeySpec.BootScope.NON_BOOT)
                .desc("@WebAppConfiguration 부착(스프링 3.2 이상)")
                .reqIds("DS-34")
                .build());
        // sqlmap.dialect is a list-valued ENUM, so its default auto is a one-element list drawn
        // from the allow list.
        s.add(spec("sqlmap.dialect", ConfigKeySpec.ValueType.ENUM).list().def("auto")
                .allow("auto", "none", "ibatis1", "ibatis2", "mybatis3")
                .desc("SQL 매핑 방언의 지정")
                .reqIds("R2-2", "R2-3")
                .build());
        s.add(spec("sqlmap.config.locations", ConfigKeySpec.ValueType.LOCATIONS).list()
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .pathRole(ConfigKeySpec.PathRole.LOCATIONS)
                .desc("iBATIS sqlMapConfig·MyBatis 설정 XML 의 위치")
                .reqIds("R4-3")
                .build());
        s.add(spec("sqlmap.mapper.locations", ConfigKeySpec.ValueType.LOCATIONS).list()
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .pathRole(ConfigKeySpec.PathRole.LOCATIONS)
                .desc("SqlMap·Mapper XML 의 위치")
                .reqIds("R4-2", "R23-4")
                .build());
        s.add(spec("sqlmap.call.methods", ConfigKeySpec.ValueType.STRING).list()
                .desc("프로젝트 공통 DAO 가 문장 호출을 감싼 메소드의 이름")
                .reqIds("R4-3", "DS-11")
                .build());
        s.add(spec("db.type", ConfigKeySpec.ValueType.STRING)
                .desc("대상 DB 의 종류")
                .reqIds("R20-1", "DS-27")
                .build());
        s.add(spec("db.databaseId", ConfigKeySpec.ValueType.STRING)
                .desc("MyBatis databaseId 의 유효 값")
                .reqIds("R20-4")
                .build());
        s.add(spec("db.driver", ConfigKeySpec.ValueType.STRING).conditional()
                .desc("JDBC 드라이버 클래스 이름(문자열로만 쓰인다)")
                .reqIds("R20-3")
                .build());
        s.add(spec("db.url", ConfigKeySpec.ValueType.STRING).conditional()
                .desc("JDBC URL")
                .reqIds("R20-3")
                .build());
        s.add(spec("db.username", ConfigKeySpec.ValueType.STRING).conditional()
                .desc("DB 계정")
                .reqIds("R20-3")
                .build());
        // db.password is typed SECRET and also flagged secret(). Both markers are set, as on the
        // other whole-value secrets below.
        s.add(spec("db.password", ConfigKeySpec.ValueType.SECRET).conditional().secret()
                .desc("DB 비밀번호(password.mode=inline 일 때만 쓰인다)")
                .reqIds("IR-15")
                .build());
        s.add(spec("db.driverPath", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P5 JDBC 드라이버 jar 의 위치(유틸은 열어 보지 않는다)")
                .reqIds("R20-5", "R21-1")
                .build());
        // The value of db.testDataSource.generate decides whether output.resources.dir becomes
        // mandatory, according to that key's description.
        s.add(spec("db.testDataSource.generate", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .boot(ConfigKeySpec.BootScope.COMMON_USAGE)
                .desc("테스트용 DataSource 설정 파일을 생성")
                .reqIds("R20-3")
                .build());
        // The beanId key is NON_BOOT and conditional, while the generate flag it depends on is
        // COMMON_USAGE.
        s.add(spec("db.testDataSource.beanId", ConfigKeySpec.ValueType.STRING).conditional()
                .boot(ConfigKeySpec.BootScope.NON_BOOT)
                .desc("덮을 DataSource 빈의 id")
                .reqIds("R20-3")
                .build());
        // The default placeholder keeps the password out of generated files, per the description.
        // Only inline uses db.password.
        s.add(spec("db.testDataSource.password.mode", ConfigKeySpec.ValueType.ENUM).def("placeholder")
                .allow("placeholder", "inline", "system-property")
                .desc("생성 파일의 비밀번호 표기")
                .reqIds("IR-15")
                .build());

        // === 명명 규칙 ===
        s.add(spec("naming.testClass.pattern", ConfigKeySpec.ValueType.PATTERN).def("T${Class}")
                .noInterpolate()
                .desc("테스트 클래스 이름의 패턴")
                .reqIds("R8-1", "R8-2", "DS-12")
                .build());
        s.add(spec("naming.testClass.unit", ConfigKeySpec.ValueType.ENUM).def("class")
                .allow("class", "method")
                .desc("테스트 클래스를 만드는 단위")
                .reqIds("R8-2", "DS-12")
                .build());
        // The two naming patterns have defaults with ${...} placeholders, and they are the only
        // keys in standard() marked noInterpolate.
        s.add(spec("naming.testMethod.pattern", ConfigKeySpec.ValueType.PATTERN).def("test${Method}${Case}")
                .noInterpolate()
                .desc("테스트 메소드 이름의 패턴")
                .reqIds("R8-3")
                .build());

        // === 대상 선정 ===
        s.add(spec("scope.private", ConfigKeySpec.ValueType.ENUM).def("skip")
                .allow("skip", "reflection")
                .desc("private 메소드")
                .reqIds("DS-03")
                .build());
        s.add(spec("scope.constructors", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("생성자별 테스트 생성")
                .reqIds("DS-03")
                .build());
        s.add(spec("scope.accessors", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("getter·setter 를 대상에 포함")
                .reqIds("DS-03")
                .build());
        s.add(spec("scope.main", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("main(String[]) 을 대상에 포함")
                .reqIds("DS-03")
                .build());
        s.add(spec("scope.inherited", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("재정의하지 않은 상속 메소드를 대상에 포함")
                .reqIds("DS-03")
                .build());
        // The default lists four type-name patterns separated by commas and is set with def()
        // after list().
        s.add(spec("scope.existingTestPatterns", ConfigKeySpec.ValueType.PATTERN).list()
                .def("*Test,Test*,*Tests,*TestCase")
                .desc("기존 테스트 클래스로 보고 제외할 타입 이름 패턴")
                .reqIds("DS-03")
                .build());
        s.add(spec("scope.signatureFallback", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("소스 구문 분석 실패 시 class 서명만으로 기본값 테스트를 생성")
                .reqIds("IR-08")
                .build());

        // === 분기 커버리지 ===
        s.add(spec("branch.range.boundary", ConfigKeySpec.ValueType.ENUM).def("both")
                .allow("one", "both")
                .desc("범위 비교의 경계값")
                .reqIds("R4-1", "DS-10")
                .build());
        // branch.maxCasesPerMethod is an INT with default 50. No bound beyond the type is attached
        // here.
        s.add(spec("branch.maxCasesPerMethod", ConfigKeySpec.ValueType.INT).def("50")
                .desc("메소드당 테스트 케이스 상한")
                .reqIds("R4-5", "DS-14")
                .build());
        s.add(spec("branch.constant.style", ConfigKeySpec.ValueType.ENUM).def("reference")
                .allow("reference", "value")
                .desc("상수 분기 값을 참조식으로 쓸지 값 리터럴로 쓸지")
                .reqIds("R4-1")
                .build());
        s.add(spec("branch.expressionConditions", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("조건 자리가 아닌 boolean 식도 분기점으로")
                .reqIds("R4-1")
                .build());
        s.add(spec("branch.rules.paramVsParam", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("파라미터끼리의 비교에 표본 값으로 케이스 생성")
                .reqIds("R4-1")
                .build());
        s.add(spec("branch.scope.runtimeLoops", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("입력으로 반복 여부를 정할 수 없는 반복문도 분기 케이스 장부에 포함")
                .reqIds("ADR-B03")
                .build());
        s.add(spec("branch.transform.passthrough", ConfigKeySpec.ValueType.STRING).list()
                .desc("첫 인자를 그대로 돌려주는 프로젝트 공통 함수")
                .reqIds("R4-1")
                .build());
        s.add(spec("branch.predicate.empty", ConfigKeySpec.ValueType.STRING).list()
                .desc("비었는가를 판정하는 프로젝트 공통 함수")
                .reqIds("R4-1")
                .build());
        s.add(spec("branch.predicate.notEmpty", ConfigKeySpec.ValueType.STRING).list()
                .desc("비지 않았는가를 판정하는 프로젝트 공통 함수")
                .reqIds("R4-1")
                .build());
        // The description states only 0 is supported, matching the default, but the spec carries
        // no range.
        s.add(spec("trace.depth", ConfigKeySpec.ValueType.INT).def("0")
                .desc("SqlMap 분기를 호출 사슬의 몇 단 위까지 반영할지(1차는 0 만 지원)")
                .reqIds("DS-11")
                .build());
        // First of the six open-name keys. Its key text holds an angle-bracket placeholder, so
        // find() matches no concrete key such as default.int. findForActualKey reaches it through
        // the spec's open-name prefix, after exact keys like default.reference have been tried.
        s.add(spec("default.<타입>", ConfigKeySpec.ValueType.STRING).openName()
                .desc("타입별 기본값(열린 이름 키 — default.int 등)")
                .reqIds("R4-4", "DS-13")
                .build());
        // default.reference, default.collection.size and default.array.length are static keys
        // sharing the default. start. Exact lookup gives them priority over the open-name spec
        // above.
        s.add(spec("default.reference", ConfigKeySpec.ValueType.ENUM).def("new")
                .allow("new", "null")
                .desc("그 밖의 참조형 파라미터")
                .reqIds("R3-3", "DS-13")
                .build());
        s.add(spec("default.collection.size", ConfigKeySpec.ValueType.INT).def("0")
                .desc("컬렉션 기본값의 요소 수")
                .reqIds("DS-13")
                .build());
        s.add(spec("default.array.length", ConfigKeySpec.ValueType.INT).def("0")
                .desc("배열 기본값의 길이")
                .reqIds("DS-13")
                .build());
        s.add(spec("resolve.singleCandidate", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("축소 모드에서 타입 후보가 1개면 확정")
                .reqIds("ADR-A09")
                .build());
        s.add(spec("assert.level", ConfigKeySpec.ValueType.ENUM).def("none")
                .allow("none", "notNull")
                .desc("생성하는 단언의 수준")
                .reqIds("DS-04")
                .build());
        s.add(spec("exception.policy", ConfigKeySpec.ValueType.ENUM).def("fail")
                .allow("fail", "swallow")
                .desc("대상 메소드가 예외를 던질 때")
                .reqIds("DS-04")
                .build());
        s.add(spec("header.comment", ConfigKeySpec.ValueType.STRING)
                .desc("생성 파일 머리에 넣을 추가 주석")
                .reqIds("IR-04")
                .build());
        s.add(spec("indent", ConfigKeySpec.ValueType.STRING).def("4")
                .desc("들여쓰기(1~8 공백 수 또는 tab)")
                .reqIds("IR-17")
                .build());
        s.add(spec("import.style", ConfigKeySpec.ValueType.ENUM).def("fqcn")
                .allow("fqcn", "import")
                .desc("타입 이름 표기")
                .reqIds("R3-2", "DS-08")
                .build());
        s.add(spec("verify.compile", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("생성물을 실행 JDK 의 컴파일러로 컴파일해 보는 선택 검증")
                .reqIds("ADR-A24")
                .build());
        s.add(spec("verify.extra.classpath", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P10 컴파일 검증·클래스패스 안내에 추가할 경로")
                .reqIds("R21-4")
                .build());

        // === 보고·로깅·실행 ===
        s.add(spec("report.dir", ConfigKeySpec.ValueType.PATH).def("<base.dir>/tgen-report")
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("리포트·로그의 출력 디렉터리")
                .reqIds("IR-05")
                .build());
        // The list default text,json is a comma-separated pair, and each element appears in the
        // allow list.
        s.add(spec("report.format", ConfigKeySpec.ValueType.ENUM).list().def("text,json")
                .allow("text", "json", "html")
                .desc("리포트 형식")
                .reqIds("IR-05")
                .build());
        s.add(spec("log.level", ConfigKeySpec.ValueType.ENUM).def("info")
                .allow("error", "warn", "info", "debug")
                .desc("로그 파일의 수준")
                .reqIds("IR-06")
                .build());
        // The default names report.dir in angle brackets, and report.dir itself defaults under
        // base.dir, so the default log path depends on two other keys. The catalog stores only the
        // text.
        s.add(spec("log.file", ConfigKeySpec.ValueType.PATH).def("<report.dir>/tgen.log")
                .pathRole(ConfigKeySpec.PathRole.FILE_PARENT_MUST_BE_WRITABLE)
                .desc("로그 파일 경로(항상 UTF-8)")
                .reqIds("IR-06")
                .build());
        s.add(spec("console.encoding", ConfigKeySpec.ValueType.STRING).def("auto")
                .desc("콘솔 출력의 문자셋(auto 또는 문자셋 이름)")
                .reqIds("IR-06")
                .build());
        // The 0–64 range and the meaning of 0 appear only in the description. The INT type carries
        // no bounds in this catalog.
        s.add(spec("runtime.threads", ConfigKeySpec.ValueType.INT).def("0")
                .desc("병렬 처리 스레드 수(0=자동, 0~64)")
                .reqIds("IR-12")
                .build());
        s.add(spec("runtime.bodyCacheSize", ConfigKeySpec.ValueType.INT).def("256")
                .desc("메소드 본문 IR 캐시의 항목 수(0=캐시 안 함)")
                .reqIds("IR-12")
                .build());

        // === 도구 자신의 동작 ===
        s.add(spec("tool.config.unknownKeys", ConfigKeySpec.ValueType.ENUM).def("error")
                .allow("error", "warn")
                .desc("모르는 설정 키·XML 요소의 처리")
                .reqIds("R6-2", "R22-4")
                .build());
        // The only key given KeyStatus.RESERVED. It is still registered, so it takes part in the
        // duplicate and segment-prefix checks.
        s.add(spec("tool.plugins.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .status(ConfigKeySpec.KeyStatus.RESERVED)
                .desc("P12 유틸 확장 jar 의 위치 — 예약 키(1차 미지원)")
                .reqIds("R21-1")
                .build());

        // === 분석 캐시 ===
        s.add(spec("cache.mode", ConfigKeySpec.ValueType.ENUM).def("use")
                .allow("use", "rebuild", "readonly", "off")
                .desc("분석 캐시의 읽기·쓰기 동작")
                .reqIds("R26")
                .build());
        // The default is written relative to base.dir in angle brackets, like report.dir.
        s.add(spec("cache.dir", ConfigKeySpec.ValueType.PATH).def("<base.dir>/.tgen-cache")
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("P13 캐시 파일을 두는 디렉터리")
                .reqIds("R26", "R21-2")
                .build());
        s.add(spec("cache.fingerprint", ConfigKeySpec.ValueType.ENUM).def("content")
                .allow("content", "fast")
                .desc("변경 감지의 지문 방식")
                .reqIds("R26")
                .build());
        // The range 0–100 exists only in the description, and the default is 2.
        s.add(spec("cache.audit.percent", ConfigKeySpec.ValueType.INT).def("2")
                .desc("캐시 적중분 가운데 다시 분석해 대조하는 표본의 비율(0~100)")
                .reqIds("R26")
                .build());

        // === 내장 저장소 ===
        s.add(spec("store.mode", ConfigKeySpec.ValueType.ENUM).def("memory")
                .allow("memory", "file")
                .desc("내장 저장소를 두는 곳")
                .reqIds("R26")
                .build());
        // store.tempDir has no def(). Its description names cache.dir's location as the fallback.
        s.add(spec("store.tempDir", ConfigKeySpec.ValueType.PATH)
                .pathRole(ConfigKeySpec.PathRole.CREATE_IF_MISSING)
                .desc("P14 store.mode=file 일 때 임시 DB 파일의 위치(기본: cache.dir 과 같은 곳)")
                .reqIds("R26")
                .build());

        // === 대상 코드의 분기 행위 ===
        s.add(spec("branch.placeholder.policy", ConfigKeySpec.ValueType.ENUM).def("disabled")
                .allow("disabled", "active", "report-only")
                .desc("입력 값을 정하지 못한 분기 케이스의 생성 방식")
                .reqIds("R25-2", "DS-04")
                .build());
        // Here 0 means no limit, per the description, while runtime.bodyCacheSize uses 0 to mean
        // no cache.
        s.add(spec("branch.placeholder.maxPerMethod", ConfigKeySpec.ValueType.INT).def("0")
                .desc("메소드당 자리표시 테스트 수 한도(0=제한 없음)")
                .reqIds("R25-2")
                .build());
        // The range 1–8 is stated only in the description, as for instantiate.maxDepth.
        s.add(spec("branch.path.maxDepth", ConfigKeySpec.ValueType.INT).def("3")
                .desc("입력 경로(getter 사슬·중첩 프로퍼티)의 깊이 상한(1~8)")
                .reqIds("DS-10", "IR-26")
                .build());
        s.add(spec("branch.inline.depth", ConfigKeySpec.ValueType.INT).def("1")
                .desc("같은 클래스의 재정의 불가 메소드를 전개하는 깊이(0/1)")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.nullCheck", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("null 검사 규칙의 사용")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.booleanFlag", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("boolean 파라미터 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.rangeBoundary", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("범위 비교 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.emptyCheck", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("빈값 검사 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.instanceOf", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("instanceof 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.mapKey", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("Map 키 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.stringPrefix", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("문자열 접두·접미 비교 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.rules.loop", ConfigKeySpec.ValueType.BOOLEAN).def("true")
                .desc("반복문 규칙")
                .reqIds("DS-10")
                .build());
        s.add(spec("branch.constant.inlineAdopt", ConfigKeySpec.ValueType.ENUM).def("switch-only")
                .allow("off", "switch-only", "unique")
                .desc("사용 측 바이트코드에 인라인된 상수를 분기 값으로 채택하는 범위")
                .reqIds("R28")
                .build());
        s.add(spec("branch.compose.accessor", ConfigKeySpec.ValueType.ENUM).def("nonOverridable")
                .allow("off", "nonOverridable", "selfDeclared")
                .desc("상수만 돌려주는 메소드의 1단 추적")
                .reqIds("R28")
                .build());
        s.add(spec("branch.extra.nullArguments", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("참조형 파라미터마다 null 호출 케이스를 추가")
                .reqIds("DS-14")
                .build());

        // === SqlMap 방언 세부 ===
        s.add(spec("sqlmap.useStatementNamespaces", ConfigKeySpec.ValueType.ENUM).def("auto")
                .allow("auto", "true", "false")
                .desc("iBATIS 2 의 네임스페이스 사용 여부를 강제 지정")
                .reqIds("R4-3")
                .build());
        s.add(spec("sqlmap.link.suffixMatch", ConfigKeySpec.ValueType.ENUM).def("off")
                .allow("off", "unique")
                .desc("일부만 상수인 문장 ID 를 접미사 일치로 연결")
                .reqIds("R4-3")
                .build());
        s.add(spec("sqlmap.wrapper.autodetect", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("문장 ID 를 파라미터로 받아 넘기는 메소드를 래퍼로 자동 인식")
                .reqIds("DS-11")
                .build());
        s.add(spec("sqlmap.xml.allowLocalEntities", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("SqlMap XML 이 참조하는 로컬 외부 엔티티를 자원 루트 안에서만 허용")
                .reqIds("R22-5")
                .build());
        // Second-to-last group's open-name key. It is typed FQCN, so each concrete alias under its
        // prefix is expected to name a class.
        s.add(spec("sqlmap.typeAliases.<별칭>", ConfigKeySpec.ValueType.FQCN).openName()
                .desc("타입 별칭의 추가 지정(열린 이름 키)")
                .reqIds("R4-3")
                .build());

        // === 인스턴스 생성 ===
        s.add(spec("instantiate.maxDepth", ConfigKeySpec.ValueType.INT).def("3")
                .desc("생성자 인자를 재귀로 만드는 깊이 상한(0~8)")
                .reqIds("DS-09", "IR-26")
                .build());
        // instantiate.impl. is one of the allowed prefixes, so this registration passes the
        // open-name check. Concrete names resolve through findForActualKey.
        s.add(spec("instantiate.impl.<선언타입>", ConfigKeySpec.ValueType.FQCN).openName()
                .desc("인터페이스·추상 클래스에 쓸 구현체의 지정(열린 이름 키)")
                .reqIds("DS-09")
                .build());
        s.add(spec("instantiate.anonymousMaxMethods", ConfigKeySpec.ValueType.INT).def("0")
                .desc("익명 하위 클래스 생성을 허용하는 추상 메소드 수의 상한(0=끔)")
                .reqIds("DS-09")
                .build());
        s.add(spec("synth.setter.byConvention", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("setter 의 존재를 확인하지 못해도 이름 규칙으로 호출을 생성")
                .reqIds("R1-5")
                .build());

        // === 이름 정규화 세부 ===
        s.add(spec("naming.testMethod.nonAscii", ConfigKeySpec.ValueType.ENUM).def("ordinal")
                .allow("ordinal", "keep")
                .desc("이름에 넣을 수 없는 분기 값의 처리")
                .reqIds("R8-3")
                .build());
        // The length limits 20–255 are text only. The default 80 falls inside them.
        s.add(spec("naming.testMethod.maxLength", ConfigKeySpec.ValueType.INT).def("80")
                .desc("테스트 메소드 이름의 길이 상한(20~255)")
                .reqIds("R8-3")
                .build());
        s.add(spec("naming.conflict", ConfigKeySpec.ValueType.ENUM).def("skip")
                .allow("skip", "suffix")
                .desc("테스트 클래스 이름이 기존 타입과 충돌할 때")
                .reqIds("R8-1")
                .build());

        // === 단언 세부 ===
        s.add(spec("assert.expectThrow", ConfigKeySpec.ValueType.BOOLEAN).def("false")
                .desc("곧바로 예외를 던지는 분기에 기대 예외를 표기")
                .reqIds("DS-04")
                .build());
        s.add(spec("comment.language", ConfigKeySpec.ValueType.ENUM).def("ko")
                .allow("ko", "en")
                .desc("생성 코드 주석의 언어")
                .reqIds("IR-17")
                .build());

        // === web.* 팩 ===
        s.add(spec("web.test.mode", ConfigKeySpec.ValueType.ENUM).def("off")
                .allow("off", "add", "replace")
                .desc("웹 테스트 생성 여부와 방식")
                .reqIds("R29-1", "DS-53")
                .build());
        // Conditional on web.test.mode not being off, per the description only.
        s.add(spec("web.baseUrl", ConfigKeySpec.ValueType.STRING).conditional()
                .desc("요청의 기준 URL(web.test.mode≠off 이면 필수)")
                .reqIds("R29-1")
                .build());
        // web.transport's allow list holds seven values including auto, its default.
        s.add(spec("web.transport", ConfigKeySpec.ValueType.ENUM).def("auto")
                .allow("auto", "urlconnection", "socket",
                        "jdk-httpclient", "apache-httpclient3", "apache-httpclient4", "apache-httpclient5")
                .desc("전송 수단")
                .reqIds("R29-2", "R29-3")
                .build());
        s.add(spec("web.defaultMethod", ConfigKeySpec.ValueType.ENUM).def("GET")
                .allow("GET", "POST")
                .desc("매핑에 HTTP 메소드가 적혀 있지 않을 때 쓸 메소드")
                .reqIds("R29-1")
                .build());
        s.add(spec("web.requestCharset", ConfigKeySpec.ValueType.CHARSET).def("UTF-8")
                .desc("요청 파라미터·본문의 문자셋")
                .reqIds("R29-1")
                .build());
        s.add(spec("web.connectTimeoutMillis", ConfigKeySpec.ValueType.INT).def("5000")
                .desc("접속 타임아웃(밀리초)")
                .reqIds("R29-2")
                .build());
        s.add(spec("web.readTimeoutMillis", ConfigKeySpec.ValueType.INT).def("30000")
                .desc("읽기 타임아웃(밀리초)")
                .reqIds("R29-2")
                .build());
        s.add(spec("web.server.unreachable", ConfigKeySpec.ValueType.ENUM).def("fail")
                .allow("fail", "assume")
                .desc("테스트 실행 시 서버에 접속하지 못했을 때")
                .reqIds("DS-52")
                .build());
        s.add(spec("web.assert.status", ConfigKeySpec.ValueType.ENUM).def("lt400")
                .allow("2xx", "lt400", "not5xx", "none")
                .desc("응답 상태 코드의 단언")
                .reqIds("DS-54")
                .build());
        // web.headers is open-name but not wholly secret. secretNames marks three specific header
        // names as secret instead.
        s.add(spec("web.headers.<이름>", ConfigKeySpec.ValueType.STRING).openName()
                .secretNames("Authorization", "Cookie", "Proxy-Authorization")
                .desc("모든 요청에 붙일 헤더(열린 이름 키 — 일부 이름은 비밀)")
                .reqIds("R29-1")
                .build());
        // Cookies are open-name and wholly secret, with both the SECRET type and the secret()
        // flag.
        s.add(spec("web.cookies.<이름>", ConfigKeySpec.ValueType.SECRET).openName().secret()
                .desc("모든 요청에 붙일 쿠키(열린 이름 키 — 비밀)")
                .reqIds("R29-1")
                .build());
        s.add(spec("web.descriptor.locations", ConfigKeySpec.ValueType.LOCATIONS).list()
                .pathRole(ConfigKeySpec.PathRole.LOCATIONS)
                .desc("web.xml 의 위치")
                .reqIds("R29-1")
                .build());
        s.add(spec("lib.httpclient.path", ConfigKeySpec.ValueType.PATHLIST).list()
                .pathRole(ConfigKeySpec.PathRole.SHOULD_EXIST)
                .desc("P15 HTTP 클라이언트 jar(Apache 계열 전송 명시 시만)")
                .reqIds("R29-2", "R21-1")
                .build());

        // === 세션 인증·웹 ===
        s.add(spec("web.session.cookieNames", ConfigKeySpec.ValueType.STRING).list().def("JSESSIONID,SESSION")
                .desc("세션 쿠키로 볼 이름")
                .reqIds("R30-1")
                .build());
        // web.session.login.path has no default. Its description says a non-empty value switches
        // session keeping on.
        s.add(spec("web.session.login.path", ConfigKeySpec.ValueType.STRING)
                .desc("선행 요청(보통 로그인)의 경로 — 값이 있으면 세션 유지가 켜진다")
                .reqIds("R30-1", "DS-55")
                .build());
        s.add(spec("web.session.login.method", ConfigKeySpec.ValueType.ENUM).def("POST")
                .allow("GET", "POST")
                .desc("선행 요청의 HTTP 메소드")
                .reqIds("R30-1")
                .build());
        // Conditional secret body, used with bodyMode=inline according to the description.
        s.add(spec("web.session.login.body", ConfigKeySpec.ValueType.SECRET).conditional().secret()
                .desc("선행 요청의 본문(bodyMode=inline 일 때만·그때 필수)")
                .reqIds("R30-1")
                .build());
        s.add(spec("web.session.login.bodyMode", ConfigKeySpec.ValueType.ENUM).def("placeholder")
                .allow("placeholder", "inline")
                .desc("선행 요청 본문의 표기 방식")
                .reqIds("R30-1")
                .build());
        // Sixth open-name key. web.session.login.path and the other login keys share the
        // web.session.login. start but are not segment prefixes of it, so the invariant check
        // passes.
        s.add(spec("web.session.login.variants.<이름>", ConfigKeySpec.ValueType.SECRET).openName().secret()
                .desc("변형별 선행 요청 본문(열린 이름 키 — 비밀)")
                .reqIds("DS-57")
                .build());
        s.add(spec("session.store.type", ConfigKeySpec.ValueType.STRING).def("auto")
                .desc("대상 프로젝트의 세션·캐시 서버 종류(감지를 덮는다)")
                .reqIds("R30-1", "DS-56")
                .build());

        // Going through the public constructor means standard() builds and validates a fresh
        // catalog on every call, and throws IllegalStateException if any registration above breaks
        // a rule.
        return new ConfigKeyCatalog(s);
    }
}
