/*
 * Immutable result of Spring detection, shaped like BootProfile but with no main class. The
 * compact constructor only rejects nulls, so unknown values arrive as Optional.empty or
 * Tri.UNKNOWN.
 */
package tgen.domain.framework;

import java.util.Optional;

import tgen.domain.common.Tri;

/**
 * Spring 프로파일. generation 은 필수. exactVersion 은 모르면
 * Optional.empty 로 둔다. testModulePresent 는 테스트 지원 의존 존재 여부(Tri).
 */
public record SpringProfile(SpringGeneration generation,
                            Optional<String> exactVersion,
                            Tri testModulePresent) {

    public SpringProfile {
        if (generation == null) {
            throw new IllegalArgumentException("generation 은 null 일 수 없다");
        }
        if (exactVersion == null) {
            throw new IllegalArgumentException("exactVersion 은 null 일 수 없다(모르면 Optional.empty())");
        }
        if (testModulePresent == null) {
            throw new IllegalArgumentException("testModulePresent 는 null 일 수 없다(모르면 Tri.UNKNOWN)");
        }
    }
}
