/*
 * Contract for turning one synthesis input into a synthesized unit.
 */
package tgen.algo.synth;

/**
 * 합성 입력을 받아 테스트 단위를 만든다.
 */
public interface TestSynthesizer {

    SynthesizedUnit synthesize(SynthesisInput input);
}
