/*
 * Gathers every framework detection result into one immutable value. The wrapper on each component
 * shows how certain it is: values that always exist are Versioned. Spring, Boot and database
 * results, which may be absent, are Outcome of Versioned. The SQL map dialect list is wrapped in
 * Analyzed.
 */
package tgen.domain.framework;

import java.util.List;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDialect;

/**
 * 프레임워크 감지 결과 전체를 한 덩어리로 모은 값 객체. 각 항목을
 * 알맞은 형태(Versioned/Analyzed/Outcome)로 받는다.
 */
public record FrameworkProfile(Versioned<TargetJdk> targetJdk,
                               Versioned<SourceLevel> sourceLevel,
                               Outcome<Versioned<SpringProfile>> spring,
                               Outcome<Versioned<BootProfile>> boot,
                               Analyzed<List<Versioned<SqlMapDialect>>> sqlMapDialects,
                               Versioned<JUnitVersion> junit,
                               Versioned<EeNamespace> eeNamespace,
                               Outcome<Versioned<DbType>> db,
                               Versioned<HarnessKind> harness) {

    /**
     * Only checks each component for null. An absent Spring, Boot or database result must arrive
     * as Outcome.NotFound, never as null. Components are stored as passed, and the wrapped dialect
     * list is not copied.
     */
    public FrameworkProfile {
        if (targetJdk == null) {
            throw new IllegalArgumentException("targetJdk 는 null 일 수 없다");
        }
        if (sourceLevel == null) {
            throw new IllegalArgumentException("sourceLevel 은 null 일 수 없다");
        }
        if (spring == null) {
            throw new IllegalArgumentException("spring 은 null 일 수 없다(없으면 Outcome.NotFound)");
        }
        if (boot == null) {
            throw new IllegalArgumentException("boot 은 null 일 수 없다(없으면 Outcome.NotFound)");
        }
        if (sqlMapDialects == null) {
            throw new IllegalArgumentException("sqlMapDialects 는 null 일 수 없다");
        }
        if (junit == null) {
            throw new IllegalArgumentException("junit 은 null 일 수 없다");
        }
        if (eeNamespace == null) {
            throw new IllegalArgumentException("eeNamespace 는 null 일 수 없다");
        }
        if (db == null) {
            throw new IllegalArgumentException("db 는 null 일 수 없다(없으면 Outcome.NotFound)");
        }
        if (harness == null) {
            throw new IllegalArgumentException("harness 는 null 일 수 없다");
        }
    }
}
