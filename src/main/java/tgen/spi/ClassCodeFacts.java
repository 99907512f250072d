/*
 * Holds the method-body facts read from one class file. The compact constructor rejects null lists
 * and null elements, requires completeness and gaps to agree, and stores unmodifiable copies.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;

/**
 * 클래스 파일의 메소드 몸체 사실 — 메소드별 사실, 정적 초기화 대입, 완전성과 누락 진단.
 * 완전(COMPLETE)이 아니면 gaps 로 무엇을 못 읽었는지 드러낸다.
 */
public record ClassCodeFacts(
    QualifiedName type,
    List<MethodCodeFacts> methods,
    List<StaticInitAssignment> staticInit,
    Analyzed.Completeness completeness,
    List<Diagnostic> gaps) {

    public ClassCodeFacts {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (methods == null) {
            throw new IllegalArgumentException("methods 는 null 일 수 없다(없으면 빈 목록)");
        }
        // The element loops report null members as IllegalArgumentException before List.copyOf
        // below could fail on them with NullPointerException.
        for (final MethodCodeFacts m : methods) {
            if (m == null) {
                throw new IllegalArgumentException("methods 에 null 원소가 있다");
            }
        }
        if (staticInit == null) {
            throw new IllegalArgumentException("staticInit 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (final StaticInitAssignment s : staticInit) {
            if (s == null) {
                throw new IllegalArgumentException("staticInit 에 null 원소가 있다");
            }
        }
        if (completeness == null) {
            throw new IllegalArgumentException("completeness 는 null 일 수 없다");
        }
        if (gaps == null) {
            throw new IllegalArgumentException("gaps 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (final Diagnostic d : gaps) {
            if (d == null) {
                throw new IllegalArgumentException("gaps 에 null 원소가 있다");
            }
        }
        // These two checks make COMPLETE true exactly when gaps is empty: COMPLETE with one gap
        // fails, and any other completeness with no gaps fails.
        if (completeness == Analyzed.Completeness.COMPLETE && !gaps.isEmpty()) {
            throw new IllegalArgumentException("COMPLETE 인데 gaps 가 비어 있지 않다");
        }
        if (completeness != Analyzed.Completeness.COMPLETE && gaps.isEmpty()) {
            throw new IllegalArgumentException(completeness + " 인데 gaps 가 비어 있다 — 무엇을 못 읽었는지 말해야 한다");
        }
        // The copies cut the link to the caller's lists, so later changes to them never reach the
        // record.
        methods = List.copyOf(methods);
        staticInit = List.copyOf(staticInit);
        gaps = List.copyOf(gaps);
    }
}
