/*
 * Holds a method-body repository and the branch configuration for callee inlining; enabled reads
 * only the configured inline depth, and expand consults neither field.
 */
package tgen.algo.branch;

import java.util.List;

import tgen.domain.branch.BranchPoint;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.MethodBodyRepository;

/**
 * callee inlining.
 *
 * <p><b>wiring-only</b> — {@code expand()} 는 빈 리스트를 반환한다.
 *
 * <p>활성 조건: {@link GeneratorConfig.BranchConfig#inlineDepth()} &ge; 1
 */
public final class CalleeInliner {

    private final MethodBodyRepository bodies;
    private final GeneratorConfig.BranchConfig config;
    public CalleeInliner(MethodBodyRepository bodies, GeneratorConfig.BranchConfig config) {
        if (bodies == null) throw new IllegalArgumentException("bodies 는 null 일 수 없다");
        if (config == null) throw new IllegalArgumentException("config 는 null 일 수 없다");
        this.bodies = bodies;
        this.config = config;
    }

    /** inlineDepth 가 1 이상이면 활성. */
    public boolean enabled() {
        // Depth 0 or below gives false; depth 1 or more gives true.
        return config.inlineDepth() >= 1;
    }

    /**
     * callee expansion 을 수행하지 않는다.
     * caller 는 본 메서드의 빈 리스트 결과를 "확장 없음" 으로 해석해야 한다.
     */
    public List<BranchPoint> expand() {
        return List.of();
    }
}
