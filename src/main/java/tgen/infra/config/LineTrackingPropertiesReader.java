/*
 * Parses already-loaded .properties text into ordered ConfigEntry records, tagging each one with
 * the line where its logical line starts. read walks physical lines, joins continuations and
 * splits key from value at the first unescaped separator. It unescapes both, then checks in a
 * fixed order: empty key, non-'=' separator, control characters from escapes, duplicate key.
 * Problems are collected as diagnostics next to the entries, and only null arguments throw.
 */
package tgen.infra.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;

/**
 * 줄 번호를 추적하는 {@code .properties} 리더. 줄 연속(행 끝 홀수 역슬래시), 구분자 {@code =}/
 * {@code :}/공백을 인식하고 원문 값을 보존한다. 다음은 진단으로 보고한다:
 * 같은 파일 안 중복 키(첫 정의 줄과 함께 {@link ReasonCodes#CFG_DUPLICATE_KEY}, 첫 정의가 남는다),
 * {@code =} 가 아닌 구분자로 읽힌 줄(WARN), 이스케이프로 생긴 제어 문자
 * ({@link ReasonCodes#CFG_PATH_BACKSLASH_SUSPECT}).
 *
 * <p>입력은 파일이 아니라 이미 읽힌 텍스트와 출처 이름이다.</p>
 */
public final class LineTrackingPropertiesReader {

    public PropertiesReadResult read(String content, String fileName) {
        if (content == null || fileName == null) {
            throw new IllegalArgumentException("content·fileName 은 null 일 수 없다");
        }
        List<ConfigEntry> entries = new ArrayList<>();
        List<Diagnostic> diags = new ArrayList<>();
        Map<String, Integer> firstSeenLine = new LinkedHashMap<>();

        // The -1 limit keeps trailing empty strings, so indexes stay aligned with the input's
        // lines. Those empty lines are skipped as blank.
        String[] physicalLines = content.split("\n", -1);
        int i = 0;
        while (i < physicalLines.length) {
            String rawLine = stripCr(physicalLines[i]);       // CRLF 정규화
            int startLine = i + 1;                            // 1-based
            String stripped = stripLeading(rawLine);
            if (stripped.isEmpty() || stripped.charAt(0) == '#' || stripped.charAt(0) == '!') {
                i++;                                          // 빈 줄 / 주석
                continue;
            }

            // 줄 연속: 행 끝 역슬래시가 홀수 개면 다음 물리 줄을 논리 줄에 이어 붙인다
            StringBuilder logical = new StringBuilder();
            String current = stripped;
            // Example: "cp=a.jar:\" followed by "   b.jar" joins to "cp=a.jar:b.jar", because the
            // next line's leading blanks are dropped. Two trailing backslashes are an escaped
            // literal and do not continue the line.
            while (endsWithOddBackslash(current)) {
                logical.append(current, 0, current.length() - 1);   // 트레일링 역슬래시 하나 제거(나머지 이스케이프는 보존)
                i++;
                if (i >= physicalLines.length) {
                    current = "";                                   // 마지막 줄이면 이어 붙일 것이 없다
                    break;
                }
                current = stripLeading(stripCr(physicalLines[i]));  // 후속 줄은 선행 공백 제거(프로퍼티 규칙)
            }
            logical.append(current);
            i++; // 현재 물리 줄을 소비
            String logicalLine = logical.toString();

            // 키/값 분리: 이스케이프되지 않은 첫 '=', ':' 또는 공백. '=' 가 아닌 구분은 의도가 아닐 수 있어
            // WARN 한다(윈도우 경로가 키로 오인된 경우 등)
            int sep = findSeparator(logicalLine);
            String rawKey;
            String rawValue;
            boolean nonEqualsSeparator = false;
            // A line with no separator, such as "flag", becomes key "flag" with an empty value.
            if (sep < 0) {
                rawKey = logicalLine;
                rawValue = "";
            } else {
                rawKey = logicalLine.substring(0, sep);
                char sepChar = logicalLine.charAt(sep);
                int valStart = sep + 1;
                while (valStart < logicalLine.length() && isSpace(logicalLine.charAt(valStart))) {
                    valStart++;
                }
                rawValue = logicalLine.substring(valStart);
                if (sepChar != '=') {
                    nonEqualsSeparator = true;
                }
            }
            // The key is trimmed before unescaping but the value is not, so a value keeps its
            // trailing spaces. The untrimmed rawValue is stored as the original text.
            Unescaped keyU = unescape(rawKey.trim());
            Unescaped valU = unescape(rawValue);
            String key = keyU.text;
            String value = valU.text;

            // Example: "=x" has its separator at index 0, leaving an empty key, so the line yields
            // an ERROR and no entry.
            if (key.isEmpty()) {
                diags.add(diag(Severity.ERROR, ReasonCodes.CFG_PROPERTIES_SYNTAX, fileName, startLine,
                        "키가 비어 있는 줄이다."));
                continue;
            }
            // Example: "C:/tools=x" splits at the ':' at index 1, giving key "C" and value
            // "/tools=x".
            if (nonEqualsSeparator) {
                diags.add(diag(Severity.WARN, ReasonCodes.CFG_PROPERTIES_SEPARATOR, fileName, startLine,
                        "키 '" + key + "' 이(가) '=' 가 아닌 구분('"
                                + ":" + "' 또는 공백)으로 읽혔다."
                                + " 윈도우 경로 'C:/…' 가 키로 오인된 단서일 수 있다."
                                + " 조치: '=' 로 구분하십시오."));
            }
            // Example: "dir=C:\new" turns "\n" into a newline, so this ERROR fires. The entry is
            // still recorded below unless the key is a duplicate.
            if (keyU.hadControlChar || valU.hadControlChar) {
                diags.add(diag(Severity.ERROR, ReasonCodes.CFG_PATH_BACKSLASH_SUSPECT, fileName, startLine,
                        "키 '" + key + "': 역슬래시가 이스케이프로 해석되어 제어 문자가 생겼다."
                                + " 실제(원문): " + rawKey.trim() + "=" + rawValue
                                + ". 조치: '/' 를 쓰거나 '\\\\' 로 적으십시오."));
            }

            // This check runs after the other diagnostics, so a repeated line can produce several.
            // The first definition stays in entries and every later one is dropped.
            Integer prevLine = firstSeenLine.get(key);
            if (prevLine != null) {
                diags.add(diag(Severity.ERROR, ReasonCodes.CFG_DUPLICATE_KEY, fileName, startLine,
                        "키 '" + key + "' 이(가) 같은 파일에서 두 번 나온다("
                                + prevLine + "번째 줄, " + startLine + "번째 줄)."
                                + " 조치: 하나만 남기십시오(뒤의 것으로 조용히 덮지 않는다)."));
                continue;
            }
            firstSeenLine.put(key, startLine);
            // 값은 정확히 1개, 원문 값도 함께 보존한다.
            entries.add(new ConfigEntry(key, List.of(value), fileName, startLine, 0, rawValue));
        }
        return new PropertiesReadResult(entries, diags);
    }

    // ── 헬퍼 ────────────────────────────────────────────────────────────────

    private static String stripCr(String s) {
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String stripLeading(String s) {
        int j = 0;
        while (j < s.length() && isSpace(s.charAt(j))) {
            j++;
        }
        return s.substring(j);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\f';
    }

    /** 행 끝 역슬래시 개수가 홀수면 줄 이어짐(짝수면 이스케이프된 리터럴 역슬래시). */
    private static boolean endsWithOddBackslash(String s) {
        // Only the unbroken run of backslashes at the very end counts: one or three continue the
        // line, two do not.
        int count = 0;
        for (int j = s.length() - 1; j >= 0 && s.charAt(j) == '\\'; j--) {
            count++;
        }
        return count % 2 == 1;
    }

    /** 이스케이프되지 않은 첫 '=' 또는 ':' 또는 공백의 위치(공백 뒤 '='·':' 면 그 위치, 없으면 {@code -1}). */
    private static int findSeparator(String line) {
        // A backslash shields the next character. So "a\=b=c" splits at the second '=' and
        // unescapes to key "a=b" and value "c".
        boolean escaped = false;
        for (int j = 0; j < line.length(); j++) {
            char c = line.charAt(j);
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else {
                if (c == '=' || c == ':') {
                    return j;
                }
                if (isSpace(c)) {
                    // "key = value": blanks before a '=' or ':' belong to the separator.
                    int k = j;
                    while (k < line.length() && isSpace(line.charAt(k))) {
                        k++;
                    }
                    return k < line.length() && (line.charAt(k) == '=' || line.charAt(k) == ':') ? k : j;
                }
            }
        }
        return -1;
    }

    /** 표준 {@code .properties} 이스케이프 치환(유니코드 이스케이프 포함); 제어 문자 생성 여부 보고. */
    private static Unescaped unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean hadControl = false;
        int j = 0;
        while (j < s.length()) {
            char c = s.charAt(j);
            if (c != '\\') {
                sb.append(c);
                j++;
                continue;
            }
            if (j + 1 >= s.length()) {
                j++; // 행 끝의 외톨이 역슬래시는 버린다
                continue;
            }
            char next = s.charAt(j + 1);
            switch (next) {
                case 't' -> { sb.append('\t'); hadControl = true; }
                case 'n' -> { sb.append('\n'); hadControl = true; }
                case 'r' -> { sb.append('\r'); hadControl = true; }
                case 'f' -> { sb.append('\f'); hadControl = true; }
                case 'u' -> {
                    if (j + 5 < s.length() + 1 && j + 6 <= s.length()) {
                        String hex = s.substring(j + 2, j + 6);
                        try {
                            char u = (char) Integer.parseInt(hex, 16);
                            sb.append(u);
                            if (Character.isISOControl(u)) {
                                hadControl = true;
                            }
                        } catch (NumberFormatException e) {
                            sb.append(next).append(hex); // 손상된 이스케이프를 리터럴로
                        }
                        j += 6;
                        continue;
                    }
                    sb.append(next);
                }
                default -> sb.append(next); // 그 밖의 이스케이프는 뒤 문자를 그대로 둔다
            }
            j += 2;
        }
        return new Unescaped(sb.toString(), hadControl);
    }

    /**
     * The file name goes into both the source location (column 0) and the diagnostic's subject
     * string.
     */
    private static Diagnostic diag(Severity sev, ReasonCode code, String file, int line, String message) {
        return new Diagnostic(sev, code, message, new SourceLocation(file, line, 0, Origin.CONFIG),
                file, List.of("R6-1", "R6-3"));
    }

    /**
     * hadControlChar feeds the CFG_PATH_BACKSLASH_SUSPECT check in read.
     */
    private record Unescaped(String text, boolean hadControlChar) {
    }
}
