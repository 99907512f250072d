/*
 * Holds the fields of a one-line marker: tool version, target text and an optional body hash.
 */
package tgen.domain.output;

import java.util.Optional;

/**
 * 마커 1행 — 도구 버전, 대상, 그리고 계산됐으면 본문 해시.
 */
public record MarkerLine(
    String toolVersion,
    String target,
    Optional<String> bodyHash
) {
    public MarkerLine {
        if (toolVersion == null || toolVersion.isEmpty()) throw new IllegalArgumentException("toolVersion 은 null·빈 문자열일 수 없다");
        if (target == null || target.isEmpty()) throw new IllegalArgumentException("target 은 null·빈 문자열일 수 없다");
        if (bodyHash == null) throw new IllegalArgumentException("bodyHash 는 null 일 수 없다(미계산이면 Optional.empty())");
        // A present hash must be non-empty, so Optional.of("") throws, while Optional.empty()
        // marks a hash that was not computed.
        if (bodyHash.isPresent() && bodyHash.get().isEmpty())
            throw new IllegalArgumentException("bodyHash 가 존재하면 빈 문자열일 수 없다");
    }
}
