package tgen.domain.code;

/** 소스 파일을 어디까지 풀어냈는지. */
public enum ParseStatus {
    /** 원본 그대로 파싱 성공. */
    PARSED,
    /** 텍스트 보정 후 파싱 성공. */
    PARSED_AFTER_REWRITE,
    /** 몸체는 못 풀었지만 시그니처는 건졌다. */
    SIGNATURE_ONLY,
    /** 통째로 건너뜀 — 진단이 반드시 함께 기록된다. */
    SKIPPED
}
