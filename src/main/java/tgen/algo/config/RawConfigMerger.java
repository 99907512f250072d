/*
 * Folds an ordered list of config layers into one RawConfig. A later entry for the same key
 * replaces the earlier one in place, and an empty value deletes it. merge walks every entry of
 * every layer against a LinkedHashMap of current winners. Each replacement or deletion of an
 * existing key goes to recordOverride, which writes one OverrideRecord and one INFO diagnostic,
 * masking values whose catalog spec is secret. sourceLabel and joinValues only shape the text of
 * those records.
 */
package tgen.algo.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.OverrideRecord;
import tgen.domain.config.RawConfig;

/**
 * 여러 계층의 RawConfig 를 단일 {@link RawConfig} 로 합치는 알고리즘 컴포넌트.
 *
 * <p><b>덮어쓰기 규칙:</b>
 * layers 를 순서대로 순회하며, 같은 키가 재등장하면 <b>뒤가 앞을 통째로 덮는다</b>. 산출된 단일
 * {@link RawConfig} 의 entries 순서는 <b>처음 등장한 키의 순서</b>를 따른다(덮어쓰기는 값만 갈아치우고
 * 위치는 보존).</p>
 *
 * <p><b>빈 값 = 지움:</b> values 가 비었거나 단일 빈 문자열인 항목은 "이전에 이 키가 있었다면 제거한다" 의
 * 지시로 처리된다. 이전에 같은 키가 있었으면 키 자체가 제거되고 덮어쓰기 진단이 남는다. 없었다면 새 항목도
 * 진단도 만들지 않는다.</p>
 *
 * <p><b>덮어쓰기 진단:</b> 각 덮어쓰기 사건마다 INFO 진단({@link ReasonCodes#CFG_KEY_OVERRIDDEN})을
 * 결과의 diagnostics 에 담고, 같은 정보로 {@link OverrideRecord} 를 overrides 에 적재한다.
 * <b>비밀 값은 <code>****</code> 로 가린다</b>. 가린 여부는 카탈로그 {@link ConfigKeySpec#secret()} 플래그가
 * 결정하며, 카탈로그에 없는 키는 비밀이 아닌 것으로 본다.</p>
 *
 * <p><b>출처:</b> 각 진단의 위치는 winner(나중 계층의 항목)의 sourceFile·line·column 이다. prev(이전 계층
 * 항목)는 텍스트 설명으로만 남긴다.</p>
 *
 * <p><b>스레드 안전성:</b> 카탈로그 참조 1개만 보유한다 — 동시 호출 안전성은 카탈로그의 보장과 같다.</p>
 *
 * <p><b>null 정책:</b> 생성자 catalog·{@link #merge(List)} layers·layers 의 각 원소가 null 이면
 * {@link IllegalArgumentException}. layers 가 빈 리스트면 빈 결과를 돌려준다.</p>
 */
public final class RawConfigMerger {

    /** 비밀 값 마스킹 시 진단·덮어쓰기 레코드에 기록되는 가림값. */
    private static final String MASK = "****";

    /** 카탈로그 — secret 판정 전용. */
    private final ConfigKeyCatalog catalog;

    /**
     * @param catalog secret 판정에 쓸 카탈로그 — null 불가(프로그래머 오류)
     */
    public RawConfigMerger(ConfigKeyCatalog catalog) {
        if (catalog == null) {
            throw new IllegalArgumentException("catalog 는 null 일 수 없다");
        }
        this.catalog = catalog;
    }

    /**
     * 계층들을 순서대로 합치고 덮어쓰기로 충돌을 해소해 단일 RawConfig 로 반환한다.
     *
     * <p>알 수 없는 키도 그대로 합친다.</p>
     *
     * @param layers 합칠 계층 — 앞에서 뒤로 덮어쓴다. null 불가(빈 리스트는 허용), 원소도 null 불가
     */
    public MergeResult merge(List<RawConfig> layers) {
        if (layers == null) {
            throw new IllegalArgumentException("layers 는 null 일 수 없다");
        }

        // LinkedHashMap — 처음 등장 순서를 지키며 값만 덮어쓴다.
        Map<String, ConfigEntry> current = new LinkedHashMap<>();
        // 덮어쓰기 기록 — 발생 순서 그대로.
        List<OverrideRecord> overrides = new ArrayList<>();
        // 진단 — 덮어쓰기 1건 = INFO 진단 1건.
        List<Diagnostic> diags = new ArrayList<>();

        // 결과 RawConfig 의 format 라벨.
        final String format = "merged";

        for (RawConfig layer : layers) {
            if (layer == null) {
                throw new IllegalArgumentException("layers 에 null 원소가 있다");
            }
            // A key repeated inside a single layer is handled exactly as across layers, so it also
            // yields an override record and diagnostic.
            for (ConfigEntry e : layer.entries()) {
                boolean clear = isClear(e);
                ConfigEntry prev = current.get(e.key());

                if (prev != null) {
                    // 덮어쓰기 사건 — clear 여부와 무관하게 기록 1건.
                    recordOverride(overrides, diags, prev, e, clear);

                    if (clear) {
                        // 빈 값 = 지움 — 키 자체 제거.
                        current.remove(e.key());
                    } else {
                        // put 은 키가 이미 있으면 값만 덮어쓰고 위치를 보존한다.
                        current.put(e.key(), e);
                    }
                } else if (!clear) {
                    // 처음 등장 — clear 가 아닐 때만 적재한다. clear 인데 prev 가 없으면
                    // 지울 것이 없으므로 넣지도, 진단을 내지도 않는다.
                    current.put(e.key(), e);
                }
            }
        }

        // The map's values are copied into a new ArrayList, so the returned RawConfig does not
        // hold the working map.
        RawConfig merged = new RawConfig(new ArrayList<>(current.values()), format);
        return new MergeResult(merged, overrides, diags);
    }

    /**
     * 빈 값 = "지움" 지시 판단 — values 가 빈 리스트거나 단일 빈 문자열이다.
     */
    private static boolean isClear(ConfigEntry e) {
        // A list such as ["", ""] is not a clear, because only a single empty string or no values
        // at all counts.
        if (e.values().isEmpty()) {
            return true;
        }
        // [""] 단일 빈 문자열도 같은 의미다.
        return e.values().size() == 1 && e.values().get(0).isEmpty();
    }

    /**
     * 덮어쓰기 1사건을 두 자료구조(진단 + 덮어쓰기 레코드)에 기록한다.
     *
     * <p>진단 위치는 winner 의 sourceFile/line/column 을 그대로 사용한다(prev 는 값 텍스트로만
     * 서사에 끼운다).</p>
     */
    private void recordOverride(List<OverrideRecord> overrides, List<Diagnostic> diags,
                                ConfigEntry prev, ConfigEntry winner, boolean clear) {
        // Secrecy is looked up by the winner's key; prev has the same key, so one lookup decides
        // masking for both sides.
        boolean secret = isSecret(winner.key());
        // 비밀 값은 양쪽 다 가린다.
        String prevValue = secret ? MASK : joinValues(prev);
        // On a clear, the new value is shown as an empty string rather than joined, so the record
        // reads as old value replaced by "".
        String winnerValue = secret ? MASK : (clear ? "" : joinValues(winner));
        String prevLoc = sourceLabel(prev);
        // clear 시 winner 위치 뒤에 지움 라벨을 붙인다.
        String winnerLoc = clear ? sourceLabel(winner) + "(빈 값 — 지움)" : sourceLabel(winner);

        overrides.add(new OverrideRecord(
                winner.key(), prevValue, prevLoc, winnerValue, winnerLoc));

        // 비밀 키는 값 비교 자체를 빼 본문 누설을 차단한다.
        StringBuilder msg = new StringBuilder();
        msg.append("키 '").append(winner.key()).append("' 이(가) 더 높은 계층의 값으로 덮였다");
        // For secret keys, the message names only the key, with neither locations nor the masked
        // values; the OverrideRecord still receives the masked text and both locations.
        if (!secret) {
            msg.append(" (").append(prevLoc).append(" '").append(prevValue).append("' → ")
                    .append(winnerLoc).append(" '").append(winnerValue).append("')");
        }
        msg.append('.');

        // The location comes from the winner, so the diagnostic points at the line that caused the
        // override, not at the replaced one.
        SourceLocation loc = new SourceLocation(
                winner.sourceFile(), winner.line(), winner.column(), Origin.CONFIG);
        diags.add(new Diagnostic(
                Severity.INFO,
                ReasonCodes.CFG_KEY_OVERRIDDEN,
                msg.toString(),
                loc,
                winner.key(),
                List.of("R22-3")));
    }

    /** secret 판정 — 카탈로그 미등록 키는 비밀이 아닌 것으로 본다. */
    private boolean isSecret(String key) {
        // A key with no catalog spec gives an empty Optional and is treated as not secret, so its
        // values appear unmasked.
        Optional<ConfigKeySpec> spec = catalog.findForActualKey(key);
        return spec.map(ConfigKeySpec::secret)
                   .orElse(false);
    }

    /**
     * 항목의 값들을 진단 표시용 문자열로 묶는다 — 콤마 구분.
     */
    private static String joinValues(ConfigEntry e) {
        // A multi-value entry appears as "a,b,c"; a single value appears unchanged.
        return String.join(",", e.values());
    }

    /**
     * 진단에 쓸 사람 친화 출처 라벨 — 기본값(sourceFile 비었음)·명령행·일반 파일을 가른다.
     *
     * <p>일반 파일 항목은 line 이 양수면 'sourceFile:line', 아니면 sourceFile 만 쓴다.</p>
     */
    private static String sourceLabel(ConfigEntry e) {
        String sf = e.sourceFile();
        if (sf == null || sf.isEmpty()) {
            // 출처 파일이 없는 기본값 자리.
            return "(기본값)";
        }
        if ("명령행".equals(sf)) {
            // 명령행 지시는 "명령행" 으로 sourceFile 자리에 들어온다.
            return "명령행 -D";
        }
        return e.line() > 0 ? sf + ":" + e.line() : sf;
    }
}
