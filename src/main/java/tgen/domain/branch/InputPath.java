/*
 * Records how a value reached a condition or constant: a root, the ordered steps walked from it,
 * and the transforms applied along the way. Steps and transforms are independent lists, so a path
 * can have steps without transforms, or the reverse.
 */
package tgen.domain.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;

/**
 * 입력 경로 — 조건/상수에 닿는 값을 시작점부터 추적하여 얻은 경로.
 *
 * @param root 경로의 시작점.
 * @param steps 루트에서 끝점 방향의 단계 목록(없으면 빈 목록).
 * @param transforms 경로가 통과한 값 가공 단계 — 빈 목록이면 가공 없이 도달한 것이다.
 * @param valueType 끝점 값의 타입 — 알아내지 못했으면 {@link Optional#empty()}.
 */
public record InputPath(PathRoot root, List<PathStep> steps, List<ValueTransform> transforms,
                        Optional<TypeRef> valueType) {
    public InputPath {
        if (root == null) throw new IllegalArgumentException("root 는 null 일 수 없다");
        if (steps == null) throw new IllegalArgumentException("steps 는 null 일 수 없다(없으면 빈 목록)");
        for (PathStep s : steps) if (s == null) throw new IllegalArgumentException("steps 에 null 원소가 있다");
        if (transforms == null) throw new IllegalArgumentException(
                "transforms 는 null 일 수 없다(없으면 빈 목록)");
        for (ValueTransform t : transforms) if (t == null) throw new IllegalArgumentException(
                "transforms 에 null 원소가 있다");
        if (valueType == null) throw new IllegalArgumentException(
                "valueType 은 null 일 수 없다(없으면 Optional.empty())");
        // Both lists are stored as unmodifiable copies, so a shared path cannot change after
        // validation. With no steps, the path ends at the root itself.
        steps = List.copyOf(steps);
        transforms = List.copyOf(transforms);
    }
}
