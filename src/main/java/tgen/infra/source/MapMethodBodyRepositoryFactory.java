/*
 * Factory that checks the map and wraps it in a MapMethodBodyRepository, which takes its own copy.
 */
package tgen.infra.source;

import java.util.Map;

import tgen.domain.body.MethodBody;
import tgen.domain.common.MethodRef;
import tgen.spi.MethodBodyRepository;
import tgen.spi.MethodBodyRepositoryFactory;

/**
 * {@link MapMethodBodyRepository} 를 만드는 {@link MethodBodyRepositoryFactory} 구현.
 */
public final class MapMethodBodyRepositoryFactory implements MethodBodyRepositoryFactory {

    @Override
    public MethodBodyRepository fromBodies(Map<MethodRef, MethodBody> bodies) {
        // Repeats the constructor's null check, so a null map fails with the same exception type
        // either way.
        if (bodies == null) {
            throw new IllegalArgumentException("bodies 는 null 일 수 없다");
        }
        return new MapMethodBodyRepository(bodies);
    }
}
