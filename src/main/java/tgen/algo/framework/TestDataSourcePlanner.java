/*
 * Turns the database section of the generator configuration into a plan for one test DataSource
 * file, or into a non-Ok outcome that says why no plan is made. plan runs a fixed sequence of
 * gates: the generate switch, the harness style, the connection info, the bean id (non-boot styles
 * only) and the password emission. The first gate that fails decides the outcome. resolveBeanId
 * and relayBeanIdFailure turn bean-catalog lookups into a plan-level Failed, and passwordEmission
 * chooses how the password reaches the file. The class holds no mutable state.
 */
package tgen.algo.framework;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.BeanCatalog;
import tgen.domain.framework.BeanDefinition;
import tgen.domain.plan.HarnessStyle;

/**
 * 테스트 DataSource 설정 <b>파일 생성 계획</b> — <b>pure function</b>.
 *
 * <p>{@code GeneratorConfig.DbConfig} 를 받아 driver·url·username·빈 id·비번 방출 방식을 채운
 * {@link TestDataSourcePlan} 을 낸다. driver 는 오버라이드가 없으면 호출자가 준 기본 드라이버를 쓴다.
 * 부트 방식이 아니면 빈 id 는 오버라이드, 없으면 DataSource 선언 빈에서 정한다. inline 모드인데
 * 비번이 없으면 실패한다.</p>
 *
 * <p><b>C-14</b>: {@code style == NONE}(순수 객체)이면 DB 설정이 쓰이지 않는다 — 생성하지 않고
 * {@link Outcome.Unsupported}. {@code generate=false} 면 {@link Outcome.NotFound}(만들 것이 없음).</p>
 */
public final class TestDataSourcePlanner {

    /**
     * Every diagnostic the planner emits carries this one INFERRED location instead of a position
     * in a real file.
     */
    private static final SourceLocation NO_LOC = new SourceLocation("", 0, 0, Origin.INFERRED);
    /** 비번을 실수로 커밋하지 않기 위한 복사용 placeholder. */
    private static final String PASSWORD_TOKEN = "@@TGEN_DB_PASSWORD@@";
    /**
     * Chosen at the end of plan: every accepted style other than BOOT_TEST gets this XML path and
     * no profile.
     */
    private static final String NON_BOOT_PATH = "tgen/tgen-test-datasource.xml";
    /**
     * BOOT_TEST plans use this properties file together with BOOT_PROFILE, and the suffix in the
     * file name matches that profile name.
     */
    private static final String BOOT_PATH = "application-tgentest.properties";
    private static final String BOOT_PROFILE = "tgentest";

    /**
     * DataSource 파일 계획. {@code NONE} 은 생성하지 않는다(C-14, Unsupported), {@code generate=false}
     * 면 만들 것이 없다(NotFound). 부트가 아닌데 빈 id 를 정할 수 없으면 Failed(R20-3).
     */
    public Outcome<TestDataSourcePlan> plan(GeneratorConfig.DbConfig db,
                                            HarnessStyle style,
                                            Optional<String> defaultDriverClass,
                                            BeanCatalog beans) {
        // defaultDriverClass must be a non-null Optional even when it is empty; beans may be null,
        // because it is consulted only for non-boot styles without a bean-id override.
        if (db == null || style == null || defaultDriverClass == null) {
            throw new IllegalArgumentException("db·style·defaultDriverClass 는 null 일 수 없다");
        }
        // The generate switch is checked before the style, so a NONE style with generate=false
        // yields NotFound, not Unsupported.
        if (!db.testDataSourceGenerate()) {
            return new Outcome.NotFound<>("testDataSource",
                List.of("db.testDataSource.generate=false(만들 것이 없음)"));
        }
        // C-14: 순수 객체 방식에선 DB 설정이 쓰이지 않는다 — 조용히 만들지 않고 보고.
        if (style == HarnessStyle.NONE) {
            return new Outcome.Unsupported<>(new Diagnostic(
                Severity.WARN, ReasonCodes.DB_DATASOURCE_NOT_APPLICABLE,
                "순수 객체 방식(PLAIN)에서는 DB 설정이 쓰이지 않는다 — 생성하지 않는다",
                NO_LOC, "db.testDataSource", List.of("C-14")));
        }
        // driver: 오버라이드 우선, 없으면 기본 드라이버. 접속 정보는 오버라이드 값(모자라면 실패).
        String driver = db.driver().isEmpty() ? defaultDriverClass.orElse("") : db.driver();
        // driver comes from the override, else the caller's default, else stays empty. An empty
        // driver, url or username fails here before any bean lookup, as does a url containing '<'
        // or '>'; for example, url jdbc:h2:mem:<name> is rejected.
        if (driver.isEmpty() || db.url().isEmpty() || db.username().isEmpty()
                || db.url().indexOf('<') >= 0 || db.url().indexOf('>') >= 0) {
            return new Outcome.Failed<>(new Diagnostic(
                Severity.ERROR, ReasonCodes.DB_DATASOURCE_INFO_MISSING,
                "DataSource 설정 생성에 필요한 접속 정보가 모자라다(driver·url·username 확인; url 에 틀 문자가 있으면 안 된다)",
                NO_LOC, "db", List.of("R20-3")));
        }
        // Only BOOT_TEST counts as boot; every other style that reaches this point takes the XML
        // path and needs a bean id.
        boolean boot = style == HarnessStyle.BOOT_TEST;
        // 부트가 아니면 덮을 DataSource 빈 id 를 정한다(오버라이드 우선, 없으면 빈 목록에서 탐지). 부트면 비워 둔다.
        String beanId = "";
        if (!boot) {
            // A non-Ok bean id aborts the plan before the password is checked, so a missing id is
            // reported even when the password is also missing.
            Outcome<String> id = resolveBeanId(db, beans);
            if (!(id instanceof Outcome.Ok<String> ok)) return relayBeanIdFailure(id);
            beanId = ok.value();
        }
        // passwordEmission returns null only for inline mode without a usable password, and that
        // null is turned into Failed right below.
        PasswordEmission pw = passwordEmission(db);
        if (pw == null) {
            return new Outcome.Failed<>(new Diagnostic(
                Severity.ERROR, ReasonCodes.DB_DATASOURCE_INFO_MISSING,
                "db.testDataSource.password.mode=inline 인데 db.password 가 없다",
                NO_LOC, "db.password", List.of("IR-15")));
        }
        // 부트면 단일 테스트 프로파일 파일+프로파일, 아니면 XML 설정 파일.
        String path = boot ? BOOT_PATH : NON_BOOT_PATH;
        // Example: BOOT_TEST gives path application-tgentest.properties, profile tgentest and an
        // empty beanId; any other accepted style gives the XML path, no profile and the resolved
        // id.
        Optional<String> profile = boot ? Optional.of(BOOT_PROFILE) : Optional.empty();
        return new Outcome.Ok<>(new TestDataSourcePlan(
            style, path, beanId, driver, db.url(), db.username(), pw, profile));
    }

    /**
     * Returns only Ok or Unresolved. A non-empty beanId override wins without looking at beans;
     * otherwise a null catalog, or a catalog whose dataSourceBean is not Ok, yields Unresolved
     * with an empty candidate list.
     */
    private Outcome<String> resolveBeanId(GeneratorConfig.DbConfig db, BeanCatalog beans) {
        if (!db.testDataSourceBeanId().isEmpty()) {
            return new Outcome.Ok<>(db.testDataSourceBeanId());   // 오버라이드 우선
        }
        if (beans == null) {
            // 빈 목록 자체가 없다 — 추측하지 않고 사용자 지정을 요구한다.
            return new Outcome.Unresolved<>(new Diagnostic(
                Severity.ERROR, ReasonCodes.DB_DATASOURCE_BEAN_AMBIGUOUS,
                "덮을 DataSource 빈 id 를 정할 수 없다(빈 목록 없음) — db.testDataSource.beanId 로 지정하라",
                NO_LOC, "db.testDataSource.beanId", List.of("R20-3")), List.of());
        }
        // Only an Ok from the catalog is accepted, and its id becomes the bean to override; no
        // other catalog result is turned into an id.
        Outcome<BeanDefinition> dsb = beans.dataSourceBean();
        if (dsb instanceof Outcome.Ok<BeanDefinition> ok) {
            return new Outcome.Ok<>(ok.value().id());
        }
        // 유일하지 않음(0개·여럿·불완전) → 추측 금지. 어느 빈을 덮을지는 사용자 지정에 맡긴다.
        return new Outcome.Unresolved<>(new Diagnostic(
            Severity.ERROR, ReasonCodes.DB_DATASOURCE_BEAN_AMBIGUOUS,
            "덮을 DataSource 빈 id 가 모호하다(0개·여럿·불완전) — db.testDataSource.beanId 로 지정하라",
            NO_LOC, "db.testDataSource.beanId", List.of("R20-3")), List.of());
    }

    /** resolveBeanId 의 비-Ok 결과를 파일 계획 결과로 옮길 때, 이유를 유실하지 않고 Failed 로 전달한다. */
    private Outcome<TestDataSourcePlan> relayBeanIdFailure(Outcome<String> id) {
        // An Unresolved keeps its original diagnostic, so the user still sees whether the catalog
        // was missing or the bean was ambiguous.
        if (id instanceof Outcome.Unresolved<String> u) {
            return new Outcome.Failed<>(u.why());
        }
        // Any other non-Ok shape gets a generic ERROR under the same reason code and R20-3
        // reference.
        return new Outcome.Failed<>(new Diagnostic(
            Severity.ERROR, ReasonCodes.DB_DATASOURCE_BEAN_AMBIGUOUS,
            "빈 id 결정 실패", NO_LOC, "db.testDataSource.beanId", List.of("R20-3")));
    }

    /** 모드별 비번 방출 방식. inline 인데 비번이 없으면 null(호출부가 실패 처리). */
    private PasswordEmission passwordEmission(GeneratorConfig.DbConfig db) {
        // The mode is compared as an exact, case-sensitive string; any value other than inline or
        // system-property, including an unknown one, falls through to the placeholder.
        String mode = db.testDataSourcePasswordMode();
        if ("inline".equals(mode)) {
            // reveal() is used only to test for emptiness; the password wrapper itself, not the
            // revealed text, goes into Inline.
            if (db.password() == null || db.password().reveal().isEmpty()) {
                return null;
            }
            return new PasswordEmission.Inline(db.password());
        }
        if ("system-property".equals(mode)) {
            // The emission names the system property tgen.db.password instead of carrying a
            // password value.
            return new PasswordEmission.SystemProperty("tgen.db.password");
        }
        return new PasswordEmission.Placeholder(PASSWORD_TOKEN);
    }
}
