/*
 * Expands ${...} references inside every value of a merged RawConfig and returns a rebuilt config
 * in the same entry order plus diagnostics. interpolate indexes entries by key, then runs expand
 * on each value of every key whose catalog flag allows it, using a fresh visiting stack. expand
 * scans characters and hands each ${...} body to resolveRef. resolveRef sends env: and sys: forms
 * to resolveEnvOrSys, or looks up another key and recursively expands that key's first raw value,
 * keeping the key on visiting meanwhile so that re-entry is caught. Every fault becomes an ERROR
 * diagnostic built by diag and an empty replacement, never an exception.
 */
package tgen.algo.config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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
import tgen.domain.config.RawConfig;
import tgen.spi.EnvironmentPort;

/**
 * {@code ${key}·${env:VAR}·${sys:prop}} 변수 치환을 적용한다 — 알고리즘 컴포넌트.
 *
 * <p>값 자리만 치환하고 키·출처·위치는 보존한다.</p>
 *
 * <p><b>interpolate 플래그:</b> 카탈로그 {@link ConfigKeySpec#interpolate()} 가 false 인 키는
 * <b>보간 자체를 하지 않는다</b>. 알 수 없는 키(카탈로그 미등록)의 디폴트는 true(치환 적용)이다.</p>
 *
 * <p><b>치환 문법:</b> {@code ${key}}(같은 RawConfig 의 다른 키 현재 값) · {@code ${env:VAR}}
 * (환경변수) · {@code ${sys:prop}}(시스템 프로퍼티). env·sys 는 {@code :-기본값} 을 붙일 수 있다.
 * {@code $${} 는 리터럴 {@code ${} 로 변환된다.</p>
 *
 * <p><b>결함 처리:</b> 정의되지 않은 변수, secret 키 참조, 목록 값 가진 키 참조, 순환 참조는 각각
 * 만날 때마다 진단 1건(ERROR)을 내고 그 자리를 빈 문자열로 대체한다.</p>
 *
 * <p><b>목록 판정:</b> 참조한 키의 현재 값이 여러 개이거나 카탈로그 cardinality 가
 * {@link ConfigKeySpec.Cardinality#LIST} 이면 목록으로 본다.</p>
 *
 * <p><b>secret 판정:</b> 카탈로그가 명시적으로 secret=true 라고 알려준 키만 참조 금지 대상이다.</p>
 *
 * <p><b>순환 감지:</b> {@code visiting} 스택으로 재귀 중인 키를 추적해 재진입을 잡아낸다.</p>
 *
 * <p><b>스레드 안전성:</b> 의존성 2개만 보유한다 — 동시 호출 안전성은
 * {@link ConfigKeyCatalog} 와 {@link EnvironmentPort} 구현체의 보장과 같다.</p>
 *
 * <p><b>null 정책:</b> 생성자 catalog·environment, {@link #interpolate(RawConfig)} merged 가 null 이면
 * {@link IllegalArgumentException}. 빈 RawConfig 는 빈 결과를 반환한다.</p>
 */
public final class VariableInterpolator {

    /** 카탈로그 — secret/cardinality/interpolate 판정 전용. null 불가. */
    private final ConfigKeyCatalog catalog;

    /** 환경변수·시스템 프로퍼티 조회 포트 — null 불가. */
    private final EnvironmentPort environment;

    /**
     * @param catalog     카탈로그 — null 불가(프로그래머 오류)
     * @param environment 환경 조회 포트 — null 불가(프로그래머 오류)
     */
    public VariableInterpolator(ConfigKeyCatalog catalog, EnvironmentPort environment) {
        if (catalog == null || environment == null) {
            throw new IllegalArgumentException("catalog·environment 는 null 일 수 없다");
        }
        this.catalog = catalog;
        this.environment = environment;
    }

    /**
     * merged RawConfig 의 각 항목 값들에 변수 치환을 적용한다.
     *
     * <p>결함은 모두 진단으로 분리하고 해당 자리만 빈 문자열로 치환한다.</p>
     *
     * @param merged 치환 대상 — null 불가(프로그래머 오류)
     * @return 같은 항목 순서로 재구성된 치환 결과 + 수집 진단
     */
    public InterpolationResult interpolate(RawConfig merged) {
        if (merged == null) {
            throw new IllegalArgumentException("merged 는 null 일 수 없다");
        }

        // 키→항목 색인. 같은 키가 여러 번 있으면 마지막 항목이 남는다.
        Map<String, ConfigEntry> byKey = new LinkedHashMap<>();
        // byKey holds the input entries, not expanded ones, so a reference always re-expands the
        // target's raw text instead of reusing an earlier result.
        for (ConfigEntry e : merged.entries()) {
            byKey.put(e.key(), e);
        }

        List<Diagnostic> diags = new ArrayList<>();
        List<ConfigEntry> out = new ArrayList<>(merged.entries().size());

        for (ConfigEntry e : merged.entries()) {
            // Keys with the flag off pass through untouched, but their raw text can still be
            // pulled in and expanded when another key references them, since resolveRef never
            // reads this flag.
            boolean interpolate = interpolateFlag(e.key());
            if (!interpolate) {
                // interpolate=false — 보간을 하지 않고 원문을 통과시킨다.
                out.add(e);
                continue;
            }

            List<String> newValues = new ArrayList<>(e.values().size());
            for (String v : e.values()) {
                // A fresh stack per value keeps one value's chain from causing false cycles in the
                // next. The owner key itself is not pushed, so a=${a} is caught one level down,
                // when a is met again inside its own expansion.
                Deque<String> visiting = new ArrayDeque<>();
                newValues.add(expand(v, byKey, visiting, e, diags));
            }
            // Source file, position and raw text carry over, so later diagnostics on the result
            // still point at the original line.
            out.add(new ConfigEntry(e.key(), newValues,
                    e.sourceFile(), e.line(), e.column(), e.rawText()));
        }

        return new InterpolationResult(new RawConfig(out, merged.format()), diags);
    }

    /** interpolate 플래그 — 카탈로그 등록 키는 카탈로그 값, 미등록 키는 디폴트 true. */
    private boolean interpolateFlag(String key) {
        Optional<ConfigKeySpec> spec = catalog.findForActualKey(key);
        return spec.map(ConfigKeySpec::interpolate).orElse(true);
    }

    /**
     * 단일 텍스트 값을 재귀적으로 확장한다 — 진단 누적기와 visiting 스택을 들고 다닌다.
     *
     * <p>변수명 위치에 또 다른 {@code ${...}} 가 오는 중첩은 다루지 않는다.</p>
     */
    private String expand(String text, Map<String, ConfigEntry> byKey,
                          Deque<String> visiting, ConfigEntry owner, List<Diagnostic> diags) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            // 리터럴 이스케이프 — $${ 를 ${ 로 풀어낸다.
            if (c == '$' && i + 2 < n && text.charAt(i + 1) == '$' && text.charAt(i + 2) == '{') {
                sb.append("${");
                i += 3;
                continue;
            }
            if (c == '$' && i + 1 < n && text.charAt(i + 1) == '{') {
                // 여는 ${ 발견 — 닫는 } 까지 한 덩어리로 잡는다.
                int close = text.indexOf('}', i + 2);
                if (close < 0) {
                    // 닫힘 없는 ${... — 남은 원문을 그대로 보존한다.
                    sb.append(text, i, n);
                    break;
                }
                String ref = text.substring(i + 2, close);
                sb.append(resolveRef(ref, byKey, visiting, owner, diags));
                i = close + 1;
                continue;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * 한 참조 자리({@code ${X}} 의 X 부분)를 실제 값으로 풀어낸다 — env / sys / secret / undefined /
     * list / cycle 를 차례로 검사한다.
     *
     * @param ref      중괄호 안쪽 텍스트({@code env:HOME}·{@code key} 등)
     * @param byKey    현 RawConfig 의 키→항목 색인
     * @param visiting 순환 추적 스택
     * @param owner    현재 확장 중인 항목(진단의 위치 정보에 쓴다)
     * @param diags    수집 진단 누적기
     * @return 치환 결과 문자열 — 결함 분기 후 자리는 빈 문자열
     */
    private String resolveRef(String ref, Map<String, ConfigEntry> byKey,
                              Deque<String> visiting, ConfigEntry owner,
                              List<Diagnostic> diags) {

        // ── ${env:VAR} / ${sys:prop} ─────────────────────────────────────────
        if (ref.startsWith("env:")) {
            // The prefix is stripped for the lookup, but the full ref is passed along so that
            // messages quote it as written.
            return resolveEnvOrSys(ref.substring("env:".length()), true, owner, diags, ref);
        }
        if (ref.startsWith("sys:")) {
            return resolveEnvOrSys(ref.substring("sys:".length()), false, owner, diags, ref);
        }

        // ── ${key} — 같은 RawConfig 의 다른 키 값 ────────────────────────────
        String key = ref;

        // (1) 카탈로그 secret 판정 — 비밀 값을 다른 자리로 끌어오지 않는다.
        Optional<ConfigKeySpec> spec = catalog.findForActualKey(key);
        // Secrecy is checked before existence, so a secret key is refused even when byKey has no
        // entry for it.
        if (spec.isPresent() && spec.get().secret()) {
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_SECRET, owner,
                    "비밀 키를 치환으로 참조할 수 없다: ${" + key + "}. "
                            + "조치: 비밀 값은 다른 키에서 참조하지 마십시오."));
            return "";
        }

        ConfigEntry refEntry = byKey.get(key);
        if (refEntry == null) {
            // 정의되지 않은 키 — 빈 문자열 대체 + 진단 1건.
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_UNDEFINED, owner,
                    "정의되지 않은 치환 참조: ${" + key + "}. "
                            + "조치: 키 이름을 확인하거나 그 키를 설정하십시오."));
            return "";
        }

        // (2) 목록 값 가진 키 금지 — cardinality=LIST 명시 또는 다중값으로 판정.
        boolean isList = refEntry.values().size() > 1
                || spec.map(s -> s.cardinality() == ConfigKeySpec.Cardinality.LIST).orElse(false);
        if (isList) {
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_LIST, owner,
                    "목록 값을 가진 키는 치환으로 참조할 수 없다: ${" + key + "}. "
                            + "조치: 단일 값 키만 참조하십시오."));
            return "";
        }

        // (3) 자기/간접 순환 감지.
        if (visiting.contains(key)) {
            // 순환 사슬을 진단 메시지에 남긴다.
            List<String> cycle = new ArrayList<>(visiting.size() + 1);
            visiting.descendingIterator().forEachRemaining(cycle::add);
            cycle.add(key);
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_CYCLE, owner,
                    "치환이 순환한다: " + String.join(" -> ", cycle)
                            + ". 조치: 고리를 끊으십시오."));
            return "";
        }

        // (4) 정상 확장 — 참조한 키의 첫 값도 재귀적으로 풀어 낸다.
        String refValue = refEntry.values().isEmpty() ? "" : refEntry.values().get(0);
        // The push and the pop in finally keep visiting equal to the current chain, so two sibling
        // references such as "${x}${x}" are not mistaken for a cycle.
        visiting.push(key);
        try {
            return expand(refValue, byKey, visiting, owner, diags);
        } finally {
            visiting.pop();
        }
    }

    /**
     * {@code ${env:VAR}} / {@code ${sys:prop}} 를 해소한다 — 미정의 시 :-기본값 리터럴 분기.
     *
     * @return 해소된 값, 실패 시 빈 문자열(이때 진단 1건 누적)
     */
    private String resolveEnvOrSys(String spec, boolean isEnv, ConfigEntry owner,
                                   List<Diagnostic> diags, String ref) {
        String name = spec;
        String defaultValue = null;
        // The text splits at the first ":-", so "HOME:-/tmp" looks up HOME with default "/tmp",
        // and "VAR:-" gives an empty default with no diagnostic.
        int marker = spec.indexOf(":-");
        if (marker >= 0) {
            name = spec.substring(0, marker);
            defaultValue = spec.substring(marker + 2);
        }
        if (name.isEmpty()) {
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_UNDEFINED, owner,
                    "치환의 이름이 비어 있다: ${" + ref + "}."));
            return "";
        }
        Outcome<String> result = isEnv ? environment.env(name) : environment.systemProperty(name);
        // A found value is inserted as is and is not scanned again for ${...}.
        if (result instanceof Outcome.Ok<String> ok) {
            return ok.value();
        }
        if (result instanceof Outcome.NotFound) {
            // 미정의 분기 — 기본값이 있으면 그것을 리터럴로 넣고, 없으면 undefined 진단.
            if (defaultValue != null) {
                // The default is likewise inserted literally, and it is used only on NotFound; a
                // Failed lookup ignores it.
                return defaultValue;
            }
            diags.add(diag(ReasonCodes.CFG_INTERPOLATION_UNDEFINED, owner,
                    "정의되지 않은 " + (isEnv ? "환경 변수" : "시스템 프로퍼티")
                            + " 참조: ${" + ref + "}. "
                            + "조치: 변수를 설정하거나 :-기본값 을 주십시오."));
            return "";
        }
        // 환경 조회 자체의 실패 — 포트가 준 진단을 그대로 전달한다.
        if (result instanceof Outcome.Failed<String> f) {
            // The port's diagnostic is forwarded as is, so its wording and location come from the
            // port rather than from diag.
            diags.add(f.why());
            return "";
        }
        // 그 밖의 결과 — 진단 1건으로 안전 처리한다.
        diags.add(diag(ReasonCodes.CFG_INTERPOLATION_UNDEFINED, owner,
                "환경 조회가 예기치 못한 결과를 돌려주었다: ${" + ref + "}."));
        return "";
    }

    /** 진단 생성 보조 메서드 — ERROR 심각도, R21-3. */
    private static Diagnostic diag(ReasonCode code, ConfigEntry owner, String message) {
        // Every diagnostic is placed at the entry being expanded, even when the fault sits in a
        // key reached through nested references.
        SourceLocation loc = new SourceLocation(
                owner.sourceFile(), owner.line(), owner.column(), Origin.CONFIG);
        return new Diagnostic(
                Severity.ERROR,
                code,
                "키 '" + owner.key() + "': " + message,
                loc,
                owner.key(),
                List.of("R21-3"));
    }
}
