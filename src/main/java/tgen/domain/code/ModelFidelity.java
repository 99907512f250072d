package tgen.domain.code;

/**
 * 모델 충실도 — 한 클래스의 모델이 얼마나 신뢰할 만한지를 나타낸다.
 */
public enum ModelFidelity {

    /** 시그니처·본문 정상. */
    FULL,

    /** 선언 수준까지만 신뢰. */
    DECLARATION,

    /** 시그니처 수준까지만 신뢰. */
    SIGNATURE
}
