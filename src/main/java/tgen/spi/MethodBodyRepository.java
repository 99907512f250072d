/*
 * Looks up the body of a method by reference, returned as an Outcome.
 */
package tgen.spi;

import tgen.domain.body.MethodBody;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;

/**
 * 메서드 본문 저장소.
 */
public interface MethodBodyRepository {
    Outcome<MethodBody> bodyOf(MethodRef method);
}
