/*
 * Checks every key of the merged configuration against the key catalog. A key the catalog does
 * not know, neither exactly nor under an open-name prefix, gives CFG_UNKNOWN_KEY: an ERROR, or a
 * WARN when the caller runs lenient (tool.config.unknownKeys=warn). A known key whose spec is
 * RESERVED gives CFG_KEY_RESERVED. Each diagnostic points at the entry's file, line and column.
 */
package tgen.algo.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.RawConfig;

/**
 * 병합된 설정의 키 검사기 — 카탈로그에 없는 키(파일 키·XML 요소를 평탄화한 키·{@code -D} 키)와
 * 예약 키를 진단으로 보고한다.
 */
public final class ConfigKeyChecker {

    private final ConfigKeyCatalog catalog;

    public ConfigKeyChecker(ConfigKeyCatalog catalog) {
        if (catalog == null) {
            throw new IllegalArgumentException("catalog 는 null 일 수 없다");
        }
        this.catalog = catalog;
    }

    /**
     * 키를 검사한다.
     *
     * @param merged 병합된 설정
     * @param lenient true 면 모르는 키를 ERROR 대신 WARN 으로 보고한다
     * @return 진단 목록(문제가 없으면 빈 목록)
     */
    public List<Diagnostic> check(RawConfig merged, boolean lenient) {
        if (merged == null) {
            throw new IllegalArgumentException("merged 는 null 일 수 없다");
        }
        List<Diagnostic> out = new ArrayList<>();
        for (ConfigEntry e : merged.entries()) {
            Optional<ConfigKeySpec> spec = catalog.findForActualKey(e.key());
            if (spec.isEmpty()) {
                out.add(diag(lenient ? Severity.WARN : Severity.ERROR, ReasonCodes.CFG_UNKNOWN_KEY, e,
                        "알 수 없는 설정 키다. 조치: 철자를 확인하거나 키를 지우십시오"
                                + (lenient ? "(tool.config.unknownKeys=warn 이라 무시한다)."
                                        : "(무시하려면 tool.config.unknownKeys=warn)."),
                        List.of("R6-2", "R22-4")));
            } else if (spec.get().status() == ConfigKeySpec.KeyStatus.RESERVED) {
                // 예약 키는 알려진 키라 오류로 막지 않는다 — 이 판에서는 쓰이지 않음을 알린다.
                out.add(diag(Severity.WARN, ReasonCodes.CFG_KEY_RESERVED, e,
                        "예약 키다 — 이 판에서는 지원하지 않아 값을 쓰지 않는다.",
                        spec.get().requirementIds()));
            }
        }
        return out;
    }

    private static Diagnostic diag(Severity severity, ReasonCode code, ConfigEntry e,
            String message, List<String> requirementIds) {
        return new Diagnostic(severity, code, "키 '" + e.key() + "': " + message,
                new SourceLocation(e.sourceFile(), e.line(), e.column(), Origin.CONFIG), e.key(),
                requirementIds);
    }
}
