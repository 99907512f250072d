/*
 * Carries a Diagnostic in a checked exception; the diagnostic's message becomes the exception
 * message, and diagnostic() returns the diagnostic itself.
 */
package tgen.domain.config;

import tgen.domain.common.Diagnostic;

/**
 * 설정을 읽다가 치명적 오류를 만났을 때 던지는 예외. 원인 {@link Diagnostic}을 담는다. 순수 도메인.
 */
public final class ConfigReadException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Marked transient, so the diagnostic is left out of serialization and a deserialized instance
   * returns null from diagnostic().
   */
  private final transient Diagnostic diagnostic;

  public ConfigReadException(Diagnostic diagnostic) {
    // The ternary avoids a NullPointerException, because the null check below can only run after
    // super.
    super(diagnostic == null ? "diagnostic==null" : diagnostic.message());
    if (diagnostic == null) {
      throw new IllegalArgumentException("diagnostic 은 null 일 수 없다");
    }
    this.diagnostic = diagnostic;
  }

  public ConfigReadException(Diagnostic diagnostic, Throwable cause) {
    super(diagnostic == null ? "diagnostic==null" : diagnostic.message(), cause);
    if (diagnostic == null) {
      throw new IllegalArgumentException("diagnostic 은 null 일 수 없다");
    }
    this.diagnostic = diagnostic;
  }

  public Diagnostic diagnostic() {
    return diagnostic;
  }
}
