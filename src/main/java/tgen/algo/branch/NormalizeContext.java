/*
 * Holds the resolution scope and branch configuration used during normalization, and rejects a
 * null for either one at construction.
 */
package tgen.algo.branch;

import tgen.domain.config.GeneratorConfig;

/**
 * 정규화 시 필요한 해석 범위와 분기 설정.
 */
public record NormalizeContext(ResolutionScope scope, GeneratorConfig.BranchConfig config) {
    public NormalizeContext {
        if (scope == null) throw new IllegalArgumentException("scope 는 null 일 수 없다");
        if (config == null) throw new IllegalArgumentException("config 는 null 일 수 없다");
    }
}
