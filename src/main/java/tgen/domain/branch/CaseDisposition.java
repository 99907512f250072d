package tgen.domain.branch;

/**
 * 케이스의 테스트 귀결. 그 케이스에 대한 테스트가 왜 이 상태인지를 보고한다.
 */
public enum CaseDisposition {
    /** 테스트 메소드가 생성되었다. */
    GENERATED,
    /** 자리표시 테스트가 생성되었다. reason 에 사유 진단이 있다. */
    PLACEHOLDER,
    /** 분석하지 못했다. reason 에 사유 진단이 있다. */
    NOT_ANALYZED
}
