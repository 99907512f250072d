/*
 * Turns one path value from a config line into a PathSpec by reading text alone. The value is
 * trimmed, its separators are unified to '/', and trailing slashes are dropped. Its last segment
 * is then classified as a plain path, '*', '**' or a name pattern. A plain path is resolved
 * against baseDir as a whole; for a wildcard, only the directory part is resolved and the pattern
 * is appended again. Every user-caused error, including strings that Path rejects, comes back as a
 * Failed outcome built by syntaxError rather than as an exception.
 */
package tgen.algo.config;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigKeySpec;
import tgen.domain.config.PathShape;
import tgen.domain.config.PathSpec;

/**
 * 경로 표현을 PathSpec 으로 파싱한다.
 *
 * <p>본 클래스는 <strong>파일을 건드리지 않고 텍스트만 해석</strong>한다.
 * 마지막 마디로 정확한 경로 · 디렉토리 안 모든 jar({@code *}) · 디렉토리 재귀 수집({@code **}) ·
 * 이름 패턴 네 가지를 인식한다. 상대 경로는 parse 가 받은 baseDir 에 접합해 절대 경로로 만든다.</p>
 *
 * <p>형식 오류는 던지지 않고 {@link Outcome.Failed} 로 돌려준다 (해석 실패는 정상 경로).</p>
 *
 * <p><strong>스레드 안전성:</strong> 상태가 없다. 모든 메서드 스레드 안전.</p>
 *
 * <p><strong>null 정책:</strong> key·rawText·value·baseDir·role 가 null 이거나 key 가 빈 문자열이거나
 * itemIndex 가 1 미만이면 프로그래머 오류로 {@link IllegalArgumentException}. 잘못된 경로 문법은 예외가 아니라
 * Failed(CFG_PATH_SYNTAX) — 사용자의 .tgen 입력이 원인인 정상 거절이다.</p>
 */
public final class PathExpressionParser {

    /**
     * 값 항목 1개를 PathSpec 으로 파싱한다.
     *
     * @param key       소속 키(예: {@code tgen.jar.dir.1}) — 진단 메시지에 쓰인다
     * @param itemIndex 1부터의 순번(진단 메시지의 '몇 번째 항목')
     * @param rawText   실제 라인 원문(진단 메시지 인용용)
     * @param value     파싱 대상 경로 값 1개
     * @param baseDir   상대 경로를 풀 기준 디렉토리
     * @param role      이 경로가 맡은 역할
     * @return Ok(PathSpec) — 종류·절대경로가 채워진 값, 또는 Failed(CFG_PATH_SYNTAX) — 빈 경로,
     *         중간 마디의 와일드카드, 또는 Path 가 거부한 경로 문자열
     * @throws IllegalArgumentException 입력 중 null, key 가 빈 문자열, 또는 itemIndex 가 1 미만(프로그래머 오류)
     */
    public Outcome<PathSpec> parse(String key, int itemIndex, String rawText,
                                   String value, Path baseDir, ConfigKeySpec.PathRole role) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key 는 비어 있을 수 없다");
        }
        if (itemIndex < 1) {
            throw new IllegalArgumentException("itemIndex 는 1 이상이어야 한다: " + itemIndex);
        }
        if (rawText == null || value == null || baseDir == null || role == null) {
            throw new IllegalArgumentException("rawText·value·baseDir·role 는 null 일 수 없다: " + key);
        }

        String trimmed = value.trim();
        // Whitespace-only values count as empty here, so a blank item is reported as a syntax
        // error instead of being skipped.
        if (trimmed.isEmpty()) {
            return syntaxError(key, itemIndex, rawText, "경로가 비어 있다");
        }

        // 구분자를 정규화한다 — 사용자는 \ 도 / 도 쓸 수 있다
        String norm = trimmed.replace('\\', '/');
        // 닫는 슬래시는 지우고 본다 단 루트 '/' 는 보존한다
        String body = norm;
        // The loop stops at length 1 so that a bare "/" survives; for example, "a/b//" becomes
        // "a/b".
        while (body.length() > 1 && body.endsWith("/")) {
            body = body.substring(0, body.length() - 1);
        }

        // 마지막 세그먼트가 종류를 결정한다
        String[] segments = body.split("/", -1);
        String last = segments[segments.length - 1];
        for (int i = 0; i < segments.length - 1; i++) {
            if (segments[i].indexOf('*') >= 0 || segments[i].indexOf('?') >= 0) {
                return syntaxError(key, itemIndex, rawText,
                        "중간 디렉토리 마디에 와일드카드를 쓸 수 없다(마지막 마디에만 허용): "
                                + segments[i]);
            }
        }

        PathShape shape;
        boolean lastIsWildcard;
        // Exact matches are tested first, so "**" is recursive while "***" or "a*.jar" fall
        // through to NAME_PATTERN.
        if ("*".equals(last)) {
            shape = PathShape.DIR_JARS;
            lastIsWildcard = true;
        } else if ("**".equals(last)) {
            shape = PathShape.DIR_JARS_RECURSIVE;
            lastIsWildcard = true;
        } else if (last.indexOf('*') >= 0 || last.indexOf('?') >= 0) {
            shape = PathShape.NAME_PATTERN;
            lastIsWildcard = true;
        } else {
            shape = PathShape.PLAIN;
            lastIsWildcard = false;
        }

        try {
            String absolutePattern;
            if (!lastIsWildcard) {
                // 정확한 파일/디렉토리 — 통째로 전개한다
                absolutePattern = toAbsolute(baseDir, body);
            } else {
                // 마지막 마디가 와일드카드 — 디렉토리 부분만 전개하고 패턴은 보존한다
                String dirPart = body.substring(0, body.length() - last.length());
                while (dirPart.length() > 1 && dirPart.endsWith("/")) {
                    dirPart = dirPart.substring(0, dirPart.length() - 1);
                }
                // A bare pattern such as "*.jar" has no directory part, so baseDir itself is used
                // as given, without normalize.
                String absoluteDir = dirPart.isEmpty()
                        ? toForward(baseDir)
                        : toAbsolute(baseDir, dirPart);
                absolutePattern = absoluteDir.endsWith("/")
                        ? absoluteDir + last
                        : absoluteDir + "/" + last;
            }
            return new Outcome.Ok<>(new PathSpec(key, itemIndex, rawText, absolutePattern, shape, role));
        } catch (InvalidPathException e) {
            // Path.of 가 거부한 경로 문자열 — '몇 번째 항목' 과 함께 보고한다
            return syntaxError(key, itemIndex, rawText,
                    "경로 문법 오류: " + e.getMessage());
        }
    }

    /** 상대 경로를 baseDir 에 붙이고 정규 절대 경로(전진 슬래시)로 돌린다. */
    private static String toAbsolute(Path baseDir, String relOrAbs) {
        // Path.of can throw InvalidPathException, which parse catches and turns into
        // CFG_PATH_SYNTAX. normalize runs after resolving, so "../lib" under /home/p becomes
        // /home/p/../lib and then /home/lib.
        Path p = Path.of(relOrAbs);
        Path abs = p.isAbsolute() ? p : baseDir.resolve(p);
        return toForward(abs.normalize());
    }

    /** 플랫폼 분리자를 / 로 통일한다. */
    private static String toForward(Path p) {
        // Path.toString uses the platform separator, so backslashes can appear; replacing them
        // keeps every absolutePattern '/'-separated, like the pattern suffix appended in parse.
        return p.toString().replace('\\', '/');
    }

    /** 경로 문법 오류 진단을 만든다. */
    private static Outcome<PathSpec> syntaxError(String key, int itemIndex, String rawText, String what) {
        // The message quotes the key, the 1-based item number and the raw line so that the user
        // can find the offending entry.
        Diagnostic diag = new Diagnostic(
                Severity.ERROR,
                ReasonCodes.CFG_PATH_SYNTAX,
                "키 '" + key + "' " + itemIndex + "번째 항목: " + what + ". 실제: "
                        + rawText + ". 조치: 경로 문법(§12.5.1)을 확인하십시오.",
                new SourceLocation("", 0, 0, Origin.CONFIG),
                key,
                List.of("R21-3"));
        return new Outcome.Failed<>(diag);
    }
}
