/*
 * Lists four choices for an existing output file; no behavior is defined here.
 */
package tgen.domain.output;

/**
 * 출력 파일이 이미 있을 때의 쓰기 정책.
 */
public enum OverwritePolicy {
    SAFE,
    SKIP,
    OVERWRITE,
    BACKUP
}
