/*
 * Carries the result of decoding a source file: the text, the charset used, the evidence for
 * choosing it, whether decoding lost data, and diagnostics raised along the way. The constructor
 * rejects nulls, allows an empty string for an empty file, and keeps an unmodifiable copy of the
 * diagnostics.
 */
package tgen.spi;

import java.nio.charset.Charset;
import java.util.List;

import tgen.domain.code.CharsetEvidence;
import tgen.domain.common.Diagnostic;

/**
 * 디코딩된 소스 텍스트. 복호 결과 + 진단.
 *
 * @param text        디코딩된 텍스트(빈 파일이면 "", null 금지)
 * @param charset     디코딩에 사용된 인코딩(null 금지)
 * @param evidence    그 인코딩을 정한 근거(null 금지)
 * @param lossy       손실 여부
 * @param diagnostics 복호 진단(빈 목록 가능. null 금지)
 */
public record DecodedText(
        String text, Charset charset, CharsetEvidence evidence, boolean lossy, List<Diagnostic> diagnostics) {

    public DecodedText {
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다(빈 파일이면 \"\")");
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset 은 null 일 수 없다");
        }
        if (evidence == null) {
            throw new IllegalArgumentException("evidence 는 null 일 수 없다");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Scanning first keeps every rejection an IllegalArgumentException; an empty diagnostics
        // list is allowed and lossy is not checked against it.
        for (Diagnostic d : diagnostics) {
            if (d == null) {
                throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
            }
        }
        diagnostics = List.copyOf(diagnostics);
    }
}
