/*
 * Supplies a default ValueSpec for a type within a value context, wrapped in an Outcome.
 */
package tgen.algo.synth;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.plan.ValueSpec;

/**
 * 기본값 공급자. 주어진 타입과 값 맥락에 넣을 기본값을 ValueSpec 으로 돌려준다.
 */
public interface DefaultValueProvider {

  Outcome<ValueSpec> defaultFor(TypeRef type, ValueContext ctx);
}
