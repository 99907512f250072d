/*
 * Holds the run's source files, classpath entries and resource files, each validated and frozen by
 * copy.
 */
package tgen.app;

import java.nio.file.Path;
import java.util.List;

import tgen.spi.SourceFile;

/**
 * 실행 입력 목록 — 소스 파일, 클래스패스 항목, 자원 파일.
 *
 * <p>각 목록은 null 이거나 null 원소를 가질 수 없으며, 생성 시 불변 사본으로 고정된다.
 */
public record InputInventory(
    List<SourceFile> sourceFiles,
    List<Path> classpath,
    List<Path> resourceFiles) {

  public InputInventory {
    sourceFiles = copy(sourceFiles, "sourceFiles");
    classpath = copy(classpath, "classpath");
    resourceFiles = copy(resourceFiles, "resourceFiles");
  }

  private static <T> List<T> copy(List<T> src, String name) {
    if (src == null) {
      throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 목록)");
    }
    // Elements are scanned before List.copyOf, so a null element produces an
    // IllegalArgumentException that names the list, not a NullPointerException.
    for (T t : src) {
      if (t == null) throw new IllegalArgumentException(name + " 에 null 원소가 있다");
    }
    return List.copyOf(src);
  }
}
