/*
 * One piece of detection evidence, stored as three strings. Only kind has to be non-empty. Detail
 * and location may be empty but never null, so consumers can concatenate them without null checks.
 */
package tgen.domain.framework;

/**
 * 자동 감지 증거. 어떤 신호로 무엇을 감지했는지와 그 위치를 남긴다.
 */
public record DetectionEvidence(String kind, String detail, String location) {

    public DetectionEvidence(String kind, String detail, String location) {
        if (kind == null || kind.isEmpty()) {
            throw new IllegalArgumentException("kind 는 null·빈 문자열일 수 없다");
        }
        if (detail == null) {
            throw new IllegalArgumentException("detail 은 null 일 수 없다(없으면 빈 문자열)");
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다(없으면 빈 문자열)");
        }
        this.kind = kind;
        this.detail = detail;
        this.location = location;
    }
}
