package tgen.domain.branch;

/** 불투명 조건의 사유 클래스. */
public enum OpaqueClass {
    /** 입력에 좌우되지 않는 조건. */
    NOT_INPUT_DRIVEN,
    /** 입력에 좌우되지만 풀지 못한 조건. */
    INPUT_DRIVEN_UNRESOLVED,
    /** 지원하지 않는 형태. */
    UNSUPPORTED_FORM,
    /** 입력에 좌우되는지 알 수 없다. */
    UNKNOWN
}
