package tgen.domain.config;

/** 경로 설정 항목의 형태(PathSpec.shape). */
public enum PathShape {
    /** 단일 경로. */
    PLAIN,
    /** 디렉터리 안의 jar 들. */
    DIR_JARS,
    /** 하위 디렉터리까지 재귀한 jar 들. */
    DIR_JARS_RECURSIVE,
    /** 이름 패턴. */
    NAME_PATTERN
}
