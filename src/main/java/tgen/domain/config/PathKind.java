package tgen.domain.config;

/** 디스크상 경로의 종류(ResolvedPath.kind). */
public enum PathKind {
    /** 디렉터리 경로. */
    DIRECTORY,
    /** jar 파일 경로. */
    JAR_FILE,
    /** 그 외 단일 파일 경로. */
    OTHER_FILE
}
