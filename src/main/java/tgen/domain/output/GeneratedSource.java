/*
 * Holds one generated test source file as an immutable record: where it is written, which test
 * class and target it belongs to, its text with charset and line separator, a hash of that text,
 * and method counts. The compact constructor rejects null or empty strings, negative counts, and a
 * placeholder count above the total test method count, so every instance passed on already
 * satisfies these rules.
 */
package tgen.domain.output;

import java.nio.charset.Charset;

import tgen.domain.common.QualifiedName;

/**
 * 생성된 테스트 소스 한 개 — 상대 경로, 본문, 인코딩·줄바꿈, 본문 해시와 메서드 수.
 *
 * <p>자리표 테스트 수는 전체 테스트 메서드 수를 넘을 수 없다.
 */
public record GeneratedSource(
    String relativePath,
    QualifiedName testClass,
    QualifiedName target,
    String content,
    Charset charset,
    String lineSeparator,
    String contentHash,
    int testMethodCount,
    int placeholderCount
) {
    public GeneratedSource {
        if (relativePath == null || relativePath.isEmpty()) throw new IllegalArgumentException("relativePath 는 null·빈 문자열일 수 없다");
        if (testClass == null) throw new IllegalArgumentException("testClass 는 null 일 수 없다");
        if (target == null) throw new IllegalArgumentException("target 은 null 일 수 없다");
        if (content == null || content.isEmpty()) throw new IllegalArgumentException("content 는 null·빈 문자열일 수 없다(빈 파일을 쓰지 않는다)");
        if (charset == null) throw new IllegalArgumentException("charset 은 null 일 수 없다");
        if (lineSeparator == null || lineSeparator.isEmpty()) throw new IllegalArgumentException("lineSeparator 는 null·빈 문자열일 수 없다");
        if (contentHash == null || contentHash.isEmpty()) throw new IllegalArgumentException("contentHash 는 null·빈 문자열일 수 없다");
        if (testMethodCount < 0) throw new IllegalArgumentException("testMethodCount 는 0 이상이어야 한다: " + testMethodCount);
        if (placeholderCount < 0) throw new IllegalArgumentException("placeholderCount 는 0 이상이어야 한다: " + placeholderCount);
        // Placeholders are counted among the test methods, so 3 placeholders with 2 test methods
        // throws, while 2 and 2 is accepted.
        if (placeholderCount > testMethodCount) {
            throw new IllegalArgumentException(
                "placeholderCount(" + placeholderCount + ") 는 testMethodCount(" + testMethodCount + ") 를 넘을 수 없다");
        }
    }
}
