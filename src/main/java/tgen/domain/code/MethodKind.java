package tgen.domain.code;

/**
 * 메서드 종류.
 */
public enum MethodKind {
    /** 일반 메서드. */
    METHOD,
    /** 생성자({@code <init>}). */
    CONSTRUCTOR,
    /** 정적 초기화문. */
    STATIC_INIT,
    /** 인스턴스 초기화문. */
    INSTANCE_INIT
}
