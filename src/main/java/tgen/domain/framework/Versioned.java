/*
 * Pairs a value with a ValueSource tag and a list of DetectionEvidence so later stages can tell an
 * explicitly set value from a detected or defaulted one. All three factories go through the
 * compact constructor. The constructor rejects nulls, null evidence entries and a DETECTED source
 * without evidence, then stores an immutable copy of the list. Because the accessors return
 * exactly what the constructor stored, every instance that exists already satisfies these rules.
 */
package tgen.domain.framework;

import java.util.List;

/**
 * 값이 <b>어디서 왔는지</b> 끝까지 추적하도록 값과 출처를 한 상자에 묶어 운반한다.
 *
 * <p>이 타입은 값 자체와 {@link ValueSource}(출처)를 항상 함께 담아, 다운스트림이
 * "사용자가 명시한 값"과 "환경 탐지로 추정한 값"과 "안전한 기본값"을 구분해 대응할 수 있게 한다.
 *
 * <p><b>출처별 표현 규약</b>:
 * <ul>
 *   <li>{@link ValueSource#CONFIGURED CONFIGURED}: 사용자가 명시 — {@link #configured} 는 빈 evidence 로 만든다</li>
 *   <li>{@link ValueSource#DETECTED DETECTED}: 환경 탐지로 추정 — evidence는 1건 이상 필요</li>
 *   <li>{@link ValueSource#DEFAULTED DEFAULTED}: 안전 기본값 — {@link #defaulted} 는 빈 evidence 로 만든다</li>
 * </ul>
 *
 * <p>compact constructor 가드: {@code value}/{@code source}/{@code evidence} null 금지,
 * evidence 원소 null 금지, {@code DETECTED}에 evidence 부재 금지. 즉 "근거 없이 DETECTED" 같은
 * 거짓 출처 표현이 불변식 단계에서 차단된다.
 *
 * @param value    실제 값 (non-null)
 * @param source   이 값이 어디서 왔는지 (non-null)
 * @param evidence 출처의 근거 목록(불변 사본); {@code source}가 DETECTED이면 1건 이상
 * @param <T>      값의 타입
 */
public record Versioned<T>(T value, ValueSource source, List<DetectionEvidence> evidence) {

    /**
     * All guards run before the copy, so every rejection surfaces as IllegalArgumentException.
     * CONFIGURED and DEFAULTED accept any evidence list, including a non-empty one passed directly
     * to the constructor.
     */
    public Versioned {
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
        if (source == null) {
            throw new IllegalArgumentException("source 는 null 일 수 없다");
        }
        if (evidence == null) {
            throw new IllegalArgumentException("evidence 는 null 일 수 없다(없으면 빈 목록)");
        }
        // evidence 원소는 null 불가 — 불변 복사 전에 선검증(List.copyOf 가 NPE 를 내더라도
        // 호출자가 IAE 로 일관되게 받도록). 빈 리스트는 통과.
        for (DetectionEvidence e : evidence) {
            if (e == null) {
                throw new IllegalArgumentException("evidence 에 null 원소가 있다");
            }
        }
        // DETECTED 는 근거가 1건 이상이어야 한다(거짓 DETECTED 배제).
        if (source == ValueSource.DETECTED && evidence.isEmpty()) {
            throw new IllegalArgumentException("source==DETECTED 이면 근거가 1건 이상이어야 한다");
        }
        // Reassigning the parameter makes the record field hold the copy, so later changes to the
        // caller's list don't reach this instance.
        evidence = List.copyOf(evidence);
    }

    /** 사용자가 명시한 값을 만든다 (evidence 는 빈 리스트). */
    public static <T> Versioned<T> configured(T value) {
        return new Versioned<>(value, ValueSource.CONFIGURED, List.of());
    }

    /** 안전한 기본값을 만든다 (evidence 는 빈 리스트). */
    public static <T> Versioned<T> defaulted(T value) {
        return new Versioned<>(value, ValueSource.DEFAULTED, List.of());
    }

    /** 환경 탐지로 추정한 값을 만든다 (evidence 1건 이상 필요). */
    public static <T> Versioned<T> detected(T value, List<DetectionEvidence> evidence) {
        // A null or empty list fails in the constructor with IllegalArgumentException rather than
        // here.
        return new Versioned<>(value, ValueSource.DETECTED, evidence);
    }
}
