/*
 * Immutable result of Boot detection. Every component must be non-null, so absence is always
 * carried by a value: Optional.empty, Tri.UNKNOWN or Outcome.NotFound. Consumers branch on those
 * states instead of checking for null.
 */
package tgen.domain.framework;

import java.util.Optional;

import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.Tri;

/**
 * Spring Boot 프로파일. generation 은 필수.
 * exactVersion 은 모르면 Optional.empty, mainClass 는 못 찾으면
 * Outcome.NotFound. testModulePresent 는 테스트 지원 의존 존재 여부(Tri).
 */
public record BootProfile(BootGeneration generation,
                          Optional<String> exactVersion,
                          Tri testModulePresent,
                          Outcome<QualifiedName> mainClass) {

    /**
     * Only validates. The components are stored as passed, so the Optional and Outcome instances
     * are shared with the caller.
     */
    public BootProfile {
        if (generation == null) {
            throw new IllegalArgumentException("generation 은 null 일 수 없다");
        }
        if (exactVersion == null) {
            throw new IllegalArgumentException("exactVersion 은 null 일 수 없다(모르면 Optional.empty())");
        }
        if (testModulePresent == null) {
            throw new IllegalArgumentException("testModulePresent 는 null 일 수 없다(모르면 Tri.UNKNOWN)");
        }
        if (mainClass == null) {
            throw new IllegalArgumentException("mainClass 는 null 일 수 없다(못 찾으면 Outcome.NotFound)");
        }
    }
}
