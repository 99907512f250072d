/*
 * Names each pipeline stage with a short code and a label. Declaration order follows the
 * numbering, with each b stage placed right after its numbered stage. For those stages code
 * differs in case from name(): S1B has code "S1b".
 */
package tgen.app;

/**
 * 단계 코드와 이름.
 */
public enum StageId {
  S1("S1", "설정 로딩"),
  S1B("S1b", "저장소 열기·캐시 적재"),
  S2("S2", "입력 탐색"),
  S3("S3", "클래스패스 색인"),
  S3B("S3b", "변경 탐지"),
  S4("S4", "선언 분석"),
  S5("S5", "해석·대조"),
  S6("S6", "프레임워크 판정"),
  S7("S7", "자원 읽기"),
  S8("S8", "대상 선정"),
  S9("S9", "분기 추출"),
  S10("S10", "문장 연결"),
  S11("S11", "케이스 합성"),
  S12("S12", "렌더링"),
  S13("S13", "자기 검증"),
  S14("S14", "파일 쓰기"),
  S14B("S14b", "캐시 기록"),
  S15("S15", "리포트");

  private final String code;
  private final String label;

  StageId(String code, String label) {
    this.code = code;
    this.label = label;
  }

  public String code() {
    return code;
  }

  public String label() {
    return label;
  }
}
