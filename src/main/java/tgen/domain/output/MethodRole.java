package tgen.domain.output;

/** 생성된 메서드의 역할. */
public enum MethodRole {
    /** 준비 메서드. */
    SET_UP,
    /** 정리 메서드. */
    TEAR_DOWN,
    /** 테스트 메서드. */
    TEST,
    /** 자리표 테스트. */
    PLACEHOLDER_TEST,
    /** 헬퍼 메서드. */
    HELPER
}
