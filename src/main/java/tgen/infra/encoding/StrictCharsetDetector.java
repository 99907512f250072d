/*
 * Decodes a file's raw bytes into text while recording which charset was chosen, the evidence
 * behind that choice, whether the result lost data, and diagnostics explaining each decision. It
 * first checks that every required charset exists, then tries a BOM, then pure ASCII, then the
 * configured charset (EXPLICIT mode only), then the automatic candidates UTF-8 and MS949, each
 * decoded strictly. If every strict attempt fails, it decodes with replacement characters. All
 * paths go through one finishing step that trims trailing Ctrl-Z/NUL and builds the result from a
 * diagnostics list that the steps append to as they go.
 */
package tgen.infra.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import tgen.domain.code.CharsetEvidence;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.spi.CharsetDetector;
import tgen.spi.CharsetUnavailableException;
import tgen.spi.DecodedText;
import tgen.spi.EncodingPolicy;

/**
 * 충실도 우선의 엄격한 문자셋 판별기.
 *
 * <p><b>판별 순서(보수적)</b> — BOM → ASCII → 설정(EXPLICIT) 엄격 → 자동 {@code UTF-8} 엄격 →
 * {@code MS949} 엄격. EUC-KR 설정은 EUC-KR 로 채택하지 않고 {@code MS949} 로 처리한다.
 * Latin-1(ISO-8859-1) 은 자동 후보에 없다 — 어떤 바이트 열이든 엄격 디코딩에 성공하기 때문이다.
 * Latin-1 입력은 {@link EncodingPolicy.Mode#EXPLICIT} 설정으로 받는다.</p>
 *
 * <p><b>손실</b> — 어떤 후보로도 엄격 디코딩이 실패하면 손실임을 {@code WARN}({@code ENC_LOSSY})로
 * 보고하고 대체 문자로 치환해 디코딩한다.</p>
 *
 * <p><b>작업 문자셋 가용성</b> — 판별 전에 필요한 문자셋({@link #requiredCharsetNames})의 실행 환경
 * 가용성을 확인한다. 비가용이면 다른 문자셋으로 <b>조용히 읽지 않고</b>
 * {@code ENC_CHARSET_UNAVAILABLE} 진단을 담아 {@link CharsetUnavailableException} 을 던져 중단한다.</p>
 *
 * <p><b>정책</b> — 명시(EXPLICIT) 설정으로 실패하면 자동 후보로 복구하고 {@code ENC_MISMATCH_RECOVERED} 를
 * 기록한다. 결과 본문에서는 파일 끝 Ctrl-Z·NUL 만 제거한다.</p>
 */
public final class StrictCharsetDetector implements CharsetDetector {

    /** 기본 필요 문자셋. */
    private static final Set<String> DEFAULT_REQUIRED = Set.of("MS949");

    /**
     * Stored as an immutable copy, so later changes to the caller's set have no effect here;
     * Set.copyOf also rejects null elements.
     */
    private final Set<String> requiredCharsetNames;
    /**
     * Checked once per decode call, so an injected predicate can make a charset unavailable for
     * the whole run.
     */
    private final Predicate<String> charsetAvailable;

    /** 기본 설정 — {@code MS949} 필요, 실제 실행 환경 기준 가용성 판별. */
    public StrictCharsetDetector() {
        this(DEFAULT_REQUIRED, Charset::isSupported);
    }

    /**
     * @param requiredCharsetNames 작업에 필요한 문자셋 이름들(가용성 감지 대상)
     * @param charsetAvailable 문자셋 이름의 실행 환경 가용성 판별(테스트에서 비가용 시나리오 주입 가능)
     */
    public StrictCharsetDetector(Set<String> requiredCharsetNames, Predicate<String> charsetAvailable) {
        if (requiredCharsetNames == null) {
            throw new IllegalArgumentException("requiredCharsetNames 는 null 일 수 없다");
        }
        if (charsetAvailable == null) {
            throw new IllegalArgumentException("charsetAvailable 은 null 일 수 없다");
        }
        this.requiredCharsetNames = Set.copyOf(requiredCharsetNames);
        this.charsetAvailable = charsetAvailable;
    }

    @Override
    public DecodedText decode(byte[] bytes, EncodingPolicy policy) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes 는 null 일 수 없다(빈 파일은 길이 0 배열)");
        }
        if (policy == null) {
            throw new IllegalArgumentException("policy 는 null 일 수 없다");
        }
        // Runs before the empty-input shortcut, so a missing required charset aborts even for a
        // zero-length file.
        ensureRequiredCharsetsAvailable();

        List<Diagnostic> diags = new ArrayList<>();

        // 빈 파일 — 빈 문자열.
        if (bytes.length == 0) {
            // An empty file reports the configured charset with ASCII_ONLY evidence and no
            // diagnostics; it never reaches BOM or strict decoding.
            return new DecodedText("", policy.configured(), CharsetEvidence.ASCII_ONLY, false, diags);
        }

        // (1) BOM — 최우선. 설정과 다르면 BOM 오버라이드를 기록한다.
        BomResult bom = detectBom(bytes);
        // A BOM wins over both the mode and the configured charset; the bytes after it decode
        // strictly, or with replacement if that fails. Example: EF BB BF 41 selects UTF-8 at
        // offset 3 and yields "A".
        if (bom != null) {
            if (!bom.charset.equals(policy.configured())) {
                diags.add(diag(Severity.INFO, ReasonCodes.ENC_BOM_OVERRIDES_CONFIG,
                        "BOM 이 설정 문자셋(" + policy.configured() + ")과 달라 BOM(" + bom.charset + ")을 따름"));
            }
            Optional<String> strict = strictDecode(bytes, bom.offset, bom.charset);
            if (strict.isEmpty()) {
                diags.add(diag(Severity.WARN, ReasonCodes.ENC_LOSSY,
                        "BOM 문자셋(" + bom.charset + ")으로 온전히 읽히지 않아 손실 복호화"));
            }
            String text = strict.orElseGet(() -> decodeReplacing(bytes, bom.offset, bom.charset));
            return finish(text, bom.charset, CharsetEvidence.BOM, strict.isEmpty(), diags);
        }

        // (2) 순수 ASCII — 모든 주요 문자셋의 공통 부분집합. 설정 문자셋으로 통과시킨다.
        if (isAsciiOnly(bytes)) {
            // Every byte is below 0x80 here, so US-ASCII decoding cannot fail. The reported
            // charset is the configured one, not US-ASCII.
            String text = new String(bytes, StandardCharsets.US_ASCII);
            return finish(text, policy.configured(), CharsetEvidence.ASCII_ONLY, false, diags);
        }

        if (policy.mode() == EncodingPolicy.Mode.EXPLICIT) {
            // An EUC-KR setting is widened to MS949 before the strict attempt, so the evidence and
            // result carry MS949.
            Charset effective = effectiveCharset(policy.configured());
            Optional<String> ok = strictDecode(bytes, effective);
            if (ok.isPresent()) {
                return finish(ok.get(), effective, CharsetEvidence.CONFIGURED_STRICT_OK, false, diags);
            }
            // 설정 문자셋 실패 → 자동 후보로 복구.
            Recovered rec = autoDecode(bytes);
            if (rec != null) {
                diags.add(diag(Severity.WARN, ReasonCodes.ENC_MISMATCH_RECOVERED,
                        "설정은 " + policy.configured() + " 인데 " + rec.charset + " 로 읽힘(복구)"));
                return finish(rec.text, rec.charset, CharsetEvidence.RECOVERED_FROM_MISMATCH, false, diags);
            }
            // The lossy fallback uses the effective configured charset, not an automatic
            // candidate.
            return lossyFinish(bytes, effective, diags);
        }

        // (3) AUTO — 자동 후보 엄격 디코딩(보수적 순서: UTF-8 → MS949).
        Recovered rec = autoDecode(bytes);
        if (rec != null) {
            // The utf8 flag exists only to pick between the UTF-8 evidence and the generic
            // candidate evidence.
            CharsetEvidence ev = rec.utf8 ? CharsetEvidence.AUTO_UTF8_STRICT_OK : CharsetEvidence.AUTO_CANDIDATE_STRICT_OK;
            return finish(rec.text, rec.charset, ev, false, diags);
        }

        // In AUTO mode the configured charset is still used for the lossy decode and for reporting
        // the first error offset.
        return lossyFinish(bytes, effectiveCharset(policy.configured()), diags);
    }

    /** 자동 후보 순서대로 엄격 디코딩을 시도한다. 전부 실패하면 {@code null}. */
    private Recovered autoDecode(byte[] bytes) {
        // 1) UTF-8 — 다바이트 규칙이 엄격해 EUC-KR·Latin-1 계열 바이트열은 대개 여기서 실패한다.
        Optional<String> utf8 = strictDecode(bytes, StandardCharsets.UTF_8);
        // UTF-8 is tried first, so input that is valid in both UTF-8 and MS949 is reported as
        // UTF-8.
        if (utf8.isPresent()) {
            return new Recovered(utf8.get(), StandardCharsets.UTF_8, true);
        }
        // 2) MS949(CP949) — EUC-KR 의 보수적 대체 charset(MS949 ⊇ EUC-KR).
        Charset ms949 = charset("MS949");
        Optional<String> cand = strictDecode(bytes, ms949);
        return cand.isPresent() ? new Recovered(cand.get(), ms949, false) : null;
    }

    private DecodedText lossyFinish(byte[] bytes, Charset charset, List<Diagnostic> diags) {
        // The offset is computed with the same charset that the replacement decode then uses, so
        // it points into the bytes being reported.
        int errorAt = firstErrorOffset(bytes, charset);
        diags.add(diag(Severity.WARN, ReasonCodes.ENC_LOSSY,
                "어느 문자셋으로도 온전히 읽히지 않아 손실 복호화(" + charset + "). 첫 오류 바이트 위치=" + errorAt));
        String text = decodeReplacing(bytes, 0, charset);
        return finish(text, charset, CharsetEvidence.LOSSY_FALLBACK, true, diags);
    }

    private DecodedText finish(String text, Charset charset, CharsetEvidence evidence,
                               boolean lossy, List<Diagnostic> diags) {
        // Trimming happens after decoding, on chars, so it applies the same way to every path,
        // including lossy and BOM results.
        String trimmed = stripTrailingControl(text);
        if (trimmed.length() != text.length()) {
            diags.add(diag(Severity.INFO, ReasonCodes.ENC_TRAILING_CONTROL,
                    "파일 끝 제어 문자 " + (text.length() - trimmed.length()) + "자 제거(Ctrl-Z·NUL)"));
        }
        return new DecodedText(trimmed, charset, evidence, lossy, diags);
    }

    /** 필요 문자셋이 비가용이면 다른 문자셋으로 읽는 대신 {@code FATAL} 진단으로 중단. */
    private void ensureRequiredCharsetsAvailable() {
        // The check stops at the first unavailable name; Set.copyOf iteration order is
        // unspecified, so the name reported when several are missing is not fixed.
        for (String name : requiredCharsetNames) {
            if (!charsetAvailable.test(name)) {
                Diagnostic d = diag(Severity.FATAL, ReasonCodes.ENC_CHARSET_UNAVAILABLE,
                        "필요한 문자셋이 실행 환경에 없다: " + name + " (조용히 다른 문자셋으로 읽지 않고 멈춘다)");
                throw new CharsetUnavailableException(d);
            }
        }
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
        return new Diagnostic(sev, code, msg, null, "", List.of("R10-2"));
    }

    /** {@code EUC-KR} 설정은 {@code MS949} 로 보수 상향하고, 나머지는 그대로 둔다. */
    private Charset effectiveCharset(Charset configured) {
        // Example: Charset.forName("EUC-KR") becomes MS949, while a configured UTF-8 or MS949 is
        // returned unchanged.
        if (isEucKr(configured)) {
            return charset("MS949");
        }
        return configured;
    }

    private static boolean isEucKr(Charset cs) {
        // Checks both the canonical name and the aliases, so any alias of EUC-KR is also
        // recognised.
        if (cs.name().equalsIgnoreCase("EUC-KR")) {
            return true;
        }
        for (String alias : cs.aliases()) {
            if (alias.equalsIgnoreCase("EUC-KR") || alias.equalsIgnoreCase("euckr")) {
                return true;
            }
        }
        return false;
    }

    private static Charset charset(String name) {
        return Charset.forName(name);
    }

    private static boolean isAsciiOnly(byte[] bytes) {
        for (byte b : bytes) {
            // Tests only the high bit: 0x7F passes, 0xB0 fails and sends decoding past the ASCII
            // step.
            if ((b & 0x80) != 0) {
                return false;
            }
        }
        return true;
    }

    private record BomResult(Charset charset, int offset) {
    }

    /** BOM 3종(UTF-8·UTF-16 BE·UTF-16 LE)을 검사한다. */
    private static BomResult detectBom(byte[] b) {
        // The UTF-8 check comes first and needs three bytes; input shorter than two bytes never
        // has a BOM.
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return new BomResult(StandardCharsets.UTF_8, 3);
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return new BomResult(StandardCharsets.UTF_16BE, 2);
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return new BomResult(StandardCharsets.UTF_16LE, 2);
        }
        return null;
    }

    private record Recovered(String text, Charset charset, boolean utf8) {
    }

    // --- 디코딩 헬퍼 ---

    private static Optional<String> strictDecode(byte[] bytes, Charset charset) {
        return strictDecode(bytes, 0, charset);
    }

    private static Optional<String> strictDecode(byte[] bytes, int offset, Charset charset) {
        // A fresh decoder per call, with REPORT on both error kinds, so any malformed or
        // unmappable sequence ends in the empty result instead of a replacement.
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            // The offset lets the BOM path skip the BOM bytes without copying the array.
            CharBuffer cb = decoder.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset));
            return Optional.of(cb.toString());
        } catch (CharacterCodingException e) {
            return Optional.empty();
        }
    }

    private static String decodeReplacing(byte[] bytes, int offset, Charset charset) {
        // REPLACE substitutes the decoder's replacement string for every bad sequence, so this
        // always produces text from the whole range.
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        try {
            return decoder.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset)).toString();
        } catch (CharacterCodingException e) {
            // REPLACE 모드라 비현실적이지만, 보수적으로 새 String 대체 디코딩으로 폴백한다.
            return new String(bytes, offset, bytes.length - offset, charset);
        }
    }

    /** REPORT 모드로 디코드하다 처음 깨지는 바이트 오프셋을 찾는다(결정론적). */
    private static int firstErrorOffset(byte[] bytes, Charset charset) {
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        var in = ByteBuffer.wrap(bytes);
        CharBuffer out = CharBuffer.allocate(Math.max(16, bytes.length));
        // On error the decoder stops with the input position at the first bad byte. Example: UTF-8
        // bytes 41 C3 28 give offset 1.
        CoderResult r = decoder.decode(in, out, true);
        if (r.isError()) {
            return in.position();
        }
        // Reached when no error result comes back; the whole array length is then reported.
        return bytes.length;
    }

    /** 파일 끝 Ctrl-Z({@code U+001A})·NUL({@code U+0000}) 제거. 가운데 것은 손대지 않는다. */
    private static String stripTrailingControl(String text) {
        int end = text.length();
        // Example: "ab" + U+001A + U+0000 shrinks end from 4 to 2 and returns "ab"; "a" + U+0000 +
        // "b" is left unchanged.
        while (end > 0) {
            char c = text.charAt(end - 1);
            if (c == 0x001A || c == 0x0000) {
                end--;
            } else {
                break;
            }
        }
        return end == text.length() ? text : text.substring(0, end);
    }
}
