/*
 * Holds the result of writing one file: its relative path, a status and an optional diagnostic.
 * The constructor ties status to diagnostic, so any skipped or failed file always carries its
 * reason.
 */
package tgen.domain.output;

import java.util.Optional;

import tgen.domain.common.Diagnostic;

/**
 * 파일 1개의 기록 결과.
 *
 * <p><b>불변식:</b> {@code status} 가 {@code SKIPPED_*}·{@code FAILED} 면 {@code diagnostic} 이 있어야
 * 한다(왜 안 썼는지의 사유). 그 밖의 상태에서는 {@code diagnostic} 이 선택사항이다.
 */
public record WriteOutcome(
        String relativePath,
        WriteStatus status,
        Optional<Diagnostic> diagnostic) {

    public WriteOutcome {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("relativePath 는 null·빈 문자열일 수 없다");
        }
        if (status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        if (diagnostic == null) {
            throw new IllegalArgumentException("diagnostic 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // 건너뜀/실패는 "왜" 가 있어야 한다 — 침묵 금지
        switch (status) {
            // Only these four statuses must explain themselves. For example, SKIPPED_NAME_CONFLICT
            // with Optional.empty() throws, while CREATED with Optional.empty() passes.
            case SKIPPED_USER_MODIFIED, SKIPPED_NOT_GENERATED, SKIPPED_NAME_CONFLICT, FAILED:
                if (diagnostic.isEmpty()) {
                    throw new IllegalArgumentException(
                            status + " 인데 사유(diagnostic)가 없다 — '안 썼음'을 조용히 묻지 않는다");
                }
                break;
            default:
                break; // 그 밖의 상태의 diagnostic 은 선택사항
        }
    }

    /**
     * This factory supplies no diagnostic, so it succeeds only for statuses outside the skipped
     * and failed group; WriteOutcome.of(path, FAILED) throws.
     */
    public static WriteOutcome of(String relativePath, WriteStatus status) {
        return new WriteOutcome(relativePath, status, Optional.empty());
    }
}
