/*
 * Pairs a zero-based parameter position with how that parameter was observed being used; a
 * negative index is rejected in the constructor.
 */
package tgen.domain.branch;

/**
 * 메서드 파라미터 하나의 쓰임 관찰.
 *
 * @param parameterIndex 파라미터 인덱스(0부터).
 * @param kind 관찰 결과의 분류 ({@link ParameterUsageKind} 참고).
 */
public record ParameterUsage(int parameterIndex, ParameterUsageKind kind) {
    public ParameterUsage {
        if (parameterIndex < 0) throw new IllegalArgumentException(
                "parameterIndex 는 0 이상이어야 한다: " + parameterIndex);
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
    }
}
