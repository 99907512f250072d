package tgen.spi;

/**
 * classpath 엔트리 종류.
 */
public enum ClasspathEntryKind {

    /** 클래스 파일 트리 루트 디렉터리. */
    CLASS_DIRECTORY,

    /** jar 파일. */
    JAR,

    /** JDK 런타임 이미지. */
    JDK_IMAGE
}
