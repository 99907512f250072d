package tgen.domain.sqlmap;

/** Java 인자가 바인딩으로 들어가는 방식. */
public enum BindingKind {
  /** 메서드의 인자를 통째 바인딩. */
  WHOLE_OBJECT,
  /** 객체의 중첩 프로퍼티. */
  PROPERTY,
  /** 고정값으로 바인딩됨. */
  FIXED_VALUE,
  /** 바인딩을 알 수 없음. */
  UNTRACEABLE
}
