package tgen.domain.code;

/**
 * 해석에 쓰인 문자셋이 어떤 근거로 인정됐는지를 알려주는 분류다.
 */
public enum CharsetEvidence {
    /** BOM이 문자셋을 확정했다. */
    BOM,
    /** 지정된 문자셋의 strict decode가 성공했다. */
    CONFIGURED_STRICT_OK,
    /** 파일이 ASCII뿐이다. */
    ASCII_ONLY,
    /** auto에서 UTF-8 strict decode가 성공했다. */
    AUTO_UTF8_STRICT_OK,
    /** auto에서 후보 문자셋 strict decode가 성공했다. */
    AUTO_CANDIDATE_STRICT_OK,
    /** 불일치에서 복구한 뒤 읽었다. */
    RECOVERED_FROM_MISMATCH,
    /** lossy fallback으로 읽었다(원문 보존 불확실). */
    LOSSY_FALLBACK
}
