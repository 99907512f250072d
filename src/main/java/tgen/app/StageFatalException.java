/*
 * Checked exception that carries the Diagnostic a stage treats as fatal; its message is the reason
 * code joined to the diagnostic message.
 */
package tgen.app;

import tgen.domain.common.Diagnostic;

/**
 * 치명적인 진단을 전하는 예외.
 */
public final class StageFatalException extends Exception {
  private static final long serialVersionUID = 1L;
  private final transient Diagnostic diagnostic;

  public StageFatalException(Diagnostic diagnostic) {
    // super must come first, so a null diagnostic gets a placeholder message before the check
    // below throws.
    super(diagnostic == null ? "(null diagnostic)"
        : diagnostic.reason().code() + ": " + diagnostic.message());
    if (diagnostic == null) {
      throw new IllegalArgumentException("diagnostic 은 null 일 수 없다");
    }
    this.diagnostic = diagnostic;
  }

  public Diagnostic diagnostic() {
    return diagnostic;
  }
}
