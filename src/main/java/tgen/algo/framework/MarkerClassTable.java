/*
 * Holds fully qualified names of marker classes whose presence on the classpath signals a
 * framework, and turns ClasspathIndex lookups into three-valued answers. present splits a name
 * with toQualifiedName and asks the index. It then maps Ok to YES, NotFound to NO and any other
 * outcome to UNKNOWN. anyPresent combines several such answers: one YES wins, and an UNKNOWN is
 * never rounded down to NO.
 */
package tgen.algo.framework;

import java.util.Arrays;
import java.util.List;

import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.Tri;
import tgen.spi.ClasspathIndex;

/**
 * 감지 규칙의 표식 클래스 상수 + ClasspathIndex 3값 조회.
 */
public final class MarkerClassTable {

    /**
     * Each value must be a dotted fully qualified name: toQualifiedName keeps only the text after
     * the last dot as a single simple name, and everything before it as the package.
     */
    public static final String SPRING_BEAN_FACTORY = "org.springframework.beans.factory.BeanFactory";
    public static final String SPRING_JUNIT4_RUNNER = "org.springframework.test.context.junit4.SpringJUnit4ClassRunner";
    public static final String SPRING_CONFIGURATION = "org.springframework.context.annotation.Configuration";
    public static final String SPRING_CONDITIONAL = "org.springframework.context.annotation.Conditional";
    public static final String SPRING_RUNNER = "org.springframework.test.context.junit4.SpringRunner";
    public static final String SPRING_EXTENSION = "org.springframework.test.context.junit.jupiter.SpringExtension";
    public static final String SPRING_RUNTIME_HINTS = "org.springframework.aot.hint.RuntimeHints";
    public static final String BOOT_APPLICATION = "org.springframework.boot.SpringApplication";
    public static final String BOOT_TEST = "org.springframework.boot.test.context.SpringBootTest";
    public static final String BOOT_LEGACY_CONFIG = "org.springframework.boot.test.SpringApplicationConfiguration";
    public static final String IBATIS1_SQLMAP = "com.ibatis.db.sqlmap.SqlMap";
    public static final String IBATIS2_SQLMAP_CLIENT = "com.ibatis.sqlmap.client.SqlMapClient";
    public static final String MYBATIS3_SQL_SESSION = "org.apache.ibatis.session.SqlSession";
    public static final String JUNIT4_TEST = "org.junit.Test";
    public static final String JUPITER_TEST = "org.junit.jupiter.api.Test";
    public static final String JUNIT3_TESTCASE = "junit.framework.TestCase";
    public static final String SERVLET_JAVAX = "javax.servlet.http.HttpServletRequest";
    public static final String SERVLET_JAKARTA = "jakarta.servlet.http.HttpServletRequest";

    private MarkerClassTable() {
    }

    /**
     * index로 fqcn 존재 여부 3값 조회 — YES(find→Ok)/NO(find→NotFound)/UNKNOWN(그 외,
     * 보수적: 미해결/실패는 NO로 접지 않는다).
     */
    public static Tri present(ClasspathIndex index, String fqcn) {
        // Only the index is checked here; toQualifiedName rejects a null or empty fqcn with
        // IllegalArgumentException.
        if (index == null) {
            throw new IllegalArgumentException("index 는 null 일 수 없다");
        }
        // Only Ok and NotFound are definite; an unresolved or failed lookup must stay UNKNOWN so
        // that detection does not treat it as confirmed absence.
        Outcome<?> outcome = index.find(toQualifiedName(fqcn));
        if (outcome instanceof Outcome.Ok<?>) {
            return Tri.YES;
        }
        if (outcome instanceof Outcome.NotFound<?>) {
            return Tri.NO;
        }
        // 그 밖의 결과 → 보수적 UNKNOWN(NO로 접지 않는다)
        return Tri.UNKNOWN;
    }

    /**
     * "a.b.C" 형식을 마지막 점 기준으로 QualifiedName 으로 분리한다 — index.find 호출용.
     * 점이 없으면 디폴트 패키지("")로 본다.
     */
    public static QualifiedName toQualifiedName(String fqcn) {
        if (fqcn == null || fqcn.isEmpty()) {
            throw new IllegalArgumentException("fqcn 은 null·빈 문자열일 수 없다");
        }
        // Example: "org.junit.Test" gives package "org.junit" and names ["Test"], while "TestCase"
        // with no dot gives an empty package and names ["TestCase"].
        int lastDot = fqcn.lastIndexOf('.');
        if (lastDot < 0) {
            return new QualifiedName("", List.of(fqcn));
        }
        String pkg = fqcn.substring(0, lastDot);
        String simple = fqcn.substring(lastDot + 1);
        return new QualifiedName(pkg, List.of(simple));
    }

    /**
     * 여러 fqcn 중 하나라도 present()==YES이면 YES, YES가 없고 하나라도 UNKNOWN이면 UNKNOWN
     * (NO로 접지 않는다), 모두 NO면 NO를 반환한다.
     */
    static Tri anyPresent(ClasspathIndex index, String... fqcns) {
        // Examples: [NO, UNKNOWN, YES] returns YES at the third name, [NO, UNKNOWN] returns
        // UNKNOWN, and no names at all returns NO. Lookups stop at the first YES, so later names
        // are never queried.
        boolean anyUnknown = false;
        for (String fqcn : Arrays.asList(fqcns)) {
            Tri t = present(index, fqcn);
            if (t == Tri.YES) {
                return Tri.YES;
            }
            if (t == Tri.UNKNOWN) {
                anyUnknown = true;
            }
        }
        return anyUnknown ? Tri.UNKNOWN : Tri.NO;
    }
}
