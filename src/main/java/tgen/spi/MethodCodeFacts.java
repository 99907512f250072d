/*
 * Immutable record of code-level facts about one method, checked on construction: name must be
 * non-empty, every other component non-null, and both lists free of null elements. The lists are
 * stored as unmodifiable copies, so the record never reflects later changes to the caller's lists.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.common.Tri;

/**
 * 클래스 분석으로 얻은 메서드의 <em>코드 수준</em> 사실.
 *
 * @param name 메서드 이름
 * @param erasedDescriptor 소거된(erased) 시그니처 서술자
 * @param hasLineNumbers 라인 번호 테이블 존재 여부(모르면 {@link tgen.domain.common.Tri#UNKNOWN})
 * @param constants 적재된 상수 목록(없으면 빈 목록)
 * @param switches switch 키 목록(없으면 빈 목록)
 */
public record MethodCodeFacts(
        String name,
        String erasedDescriptor,
        Tri hasLineNumbers,
        List<LoadedConstant> constants,
        List<SwitchKeys> switches) {

    public MethodCodeFacts {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        if (erasedDescriptor == null)
            throw new IllegalArgumentException("erasedDescriptor 는 null 일 수 없다");
        if (hasLineNumbers == null)
            throw new IllegalArgumentException("hasLineNumbers 는 null 일 수 없다(모르면 Tri.UNKNOWN)");
        if (constants == null)
            throw new IllegalArgumentException("constants 는 null 일 수 없다(없으면 빈 목록)");
        // Elements are scanned up front so that a null entry fails with an
        // IllegalArgumentException and a message, instead of the NullPointerException that
        // List.copyOf would throw.
        for (LoadedConstant c : constants)
            if (c == null) throw new IllegalArgumentException("constants 에 null 원소가 있다");
        if (switches == null)
            throw new IllegalArgumentException("switches 는 null 일 수 없다(없으면 빈 목록)");
        for (SwitchKeys s : switches)
            if (s == null) throw new IllegalArgumentException("switches 에 null 원소가 있다");
        constants = List.copyOf(constants);
        switches = List.copyOf(switches);
    }
}
