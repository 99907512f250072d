package tgen.domain.output;

/**
 * 파일 1개에 대한 기록 결과 상태.
 *
 * <p>사용자 편집 보호가 핵심이다 — {@link #SKIPPED_USER_MODIFIED}·{@link #SKIPPED_NOT_GENERATED} 는
 * 사용자가 손댔거나 도구가 만들지 않은 파일을 건드리지 않았음을 나타낸다.
 */
public enum WriteStatus {
    /** 새로 생성. */
    CREATED,
    /** 도구 생성 파일을 새 내용으로 교체. */
    REPLACED_GENERATED,
    /** 도구 생성 파일의 내용이 같아 재기록 생략. */
    UNCHANGED,
    /** 사용자가 수정한 도구 생성 파일 → 건너뜀. */
    SKIPPED_USER_MODIFIED,
    /** 도구가 만들지 않은 기존 파일 → 덮어쓰지 않음. */
    SKIPPED_NOT_GENERATED,
    /** 같은 출력 경로에 이름 충돌 → 기록하지 않음. */
    SKIPPED_NAME_CONFLICT,
    /** 기존 파일 백업 후 교체. */
    BACKED_UP_AND_REPLACED,
    /** 쓰기 없이 계획만 기록. */
    DRY_RUN,
    /** 기록 실패. */
    FAILED
}
