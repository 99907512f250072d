/*
 * Declares two three-valued questions about method and constructor bodies, so that rule code can
 * be driven by a deterministic stub. Any answer an implementation cannot be sure of must be
 * UNKNOWN, and none() supplies a probe that answers UNKNOWN to everything.
 */
package tgen.algo.resolve;

import tgen.domain.common.MethodRef;
import tgen.domain.common.Tri;

/**
 * 메서드/생성자 body 모양 분석 좁은 계약.
 *
 * <p>구현을 인터페이스 뒤에 두어 deterministic 스텁으로 규칙을 검증할 수 있게 한다.
 * 기본은 {@link #none()} — 모든 질문에 {@link Tri#UNKNOWN}을 돌려 보수적으로 멈춘다.</p>
 *
 * <p>구현은 <b>fail-closed</b>: 확신할 수 없으면 {@link Tri#UNKNOWN}을 반환한다.</p>
 */
public interface BodyShapeProbe {

    /**
     * 메서드 body가 단순 접근자(필드 값을 그대로 돌려주는 것)인지.
     *
     * @return YES=단순 접근자 확인 / NO=아님 확인 / UNKNOWN=판단 불가
     */
    Tri isSimpleAccessor(MethodRef method);

    /**
     * 생성자 body에 조건 분기가 있는지.
     *
     * @return YES=분기 있음 / NO=분기 없음 확인 / UNKNOWN=판단 불가
     */
    Tri constructorHasBranch(MethodRef constructor);

    /** 항상 {@link Tri#UNKNOWN}을 돌려주는 보수적 기본 구현(fail-closed). */
    static BodyShapeProbe none() {
        // A new stateless anonymous instance is returned on each call.
        return new BodyShapeProbe() {
            @Override public Tri isSimpleAccessor(MethodRef method) { return Tri.UNKNOWN; }
            @Override public Tri constructorHasBranch(MethodRef constructor) { return Tri.UNKNOWN; }
        };
    }
}
