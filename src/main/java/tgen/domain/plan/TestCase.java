package tgen.domain.plan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.Confidence;
import tgen.domain.common.MethodRef;

/**
 * 테스트 케이스 1개. 하나의 test method가 여러 branch case를 커버할 수 있다(1:1 아님).
 *
 * <p>{@code kind==PLACEHOLDER}이면 {@link #placeholder}가 있어야 하고, 그 외의 kind에서는 비어 있어야 한다.
 * 목록과 맵은 모두 불변 복사본으로 보관하며 null 원소·키·값을 허용하지 않는다.
 */
public record TestCase(
        /** 테스트 메서드 이름. */
        String testMethodName,

        /** 이 테스트가 실행하는 대상 메서드. */
        MethodRef targetMethod,
        CaseKind kind,

        /** 이 테스트가 책임지는 브랜치 케이스들. */
        List<BranchCaseId> covers,

        /** 이 케이스가 무슨 조건/결과를 확인하는지에 대한 설명(없으면 빈 문자열). */
        String description,

        /** 이 케이스만의 수신자 인스턴스화 override. */
        Optional<InstantiationSpec> receiverOverride,

        /** 인자 계획. */
        List<ArgumentSpec> arguments,

        /** 기대값 계획. */
        ExpectationSpec expectation,

        /** 분석 기록. */
        BranchAnalysisNote analysisNote,

        /** 이 케이스의 TODO 목록(없으면 빈 목록). */
        List<TodoNote> todos,

        /** 심볼 레이블별 풀이 맵(없으면 빈 맵). */
        Map<String, String> valueLegend,

        /** 신뢰도 등급. */
        Confidence confidence,

        /** placeholder 사유/마커. {@code kind==PLACEHOLDER}일 때만 존재한다. */
        Optional<PlaceholderInfo> placeholder) {

    /**
     * A full canonical constructor, so each parameter can be swapped for its checked copy before
     * the explicit field assignments at the end.
     */
    public TestCase(
            String testMethodName, MethodRef targetMethod, CaseKind kind,
            List<BranchCaseId> covers, String description,
            Optional<InstantiationSpec> receiverOverride, List<ArgumentSpec> arguments,
            ExpectationSpec expectation, BranchAnalysisNote analysisNote,
            List<TodoNote> todos, Map<String, String> valueLegend, Confidence confidence, Optional<PlaceholderInfo> placeholder) {
        if (testMethodName == null || testMethodName.isEmpty()) {
            throw new IllegalArgumentException("testMethodName 은 null·빈 문자열일 수 없다");
        }
        if (targetMethod == null) {
            throw new IllegalArgumentException("targetMethod 는 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (covers == null) {
            throw new IllegalArgumentException("covers 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (BranchCaseId c : covers) {
            if (c == null) {
                throw new IllegalArgumentException("covers 에 null 원소가 있다");
            }
        }
        // Null is refused, but an empty description is allowed, unlike testMethodName, which must
        // be non-empty.
        if (description == null) {
            throw new IllegalArgumentException("description 은 null 일 수 없다(없으면 빈 문자열)");
        }
        if (receiverOverride == null) {
            throw new IllegalArgumentException("receiverOverride 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("arguments 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ArgumentSpec a : arguments) {
            if (a == null) {
                throw new IllegalArgumentException("arguments 에 null 원소가 있다");
            }
        }
        if (expectation == null) {
            throw new IllegalArgumentException("expectation 은 null 일 수 없다");
        }
        if (analysisNote == null) {
            throw new IllegalArgumentException("analysisNote 는 null 일 수 없다");
        }
        if (todos == null) {
            throw new IllegalArgumentException("todos 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (TodoNote t : todos) {
            if (t == null) {
                throw new IllegalArgumentException("todos 에 null 원소가 있다");
            }
        }
        if (valueLegend == null) {
            throw new IllegalArgumentException("valueLegend 는 null 일 수 없다(없으면 빈 맵)");
        }
        // Entries are scanned explicitly because a caller's map, such as a HashMap, may hold a
        // null key or value, and the copy below would otherwise carry it into the record.
        for (Map.Entry<String, String> e : valueLegend.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("valueLegend 에 null 키·값이 있다");
            }
        }
        if (confidence == null) {
            throw new IllegalArgumentException("confidence 는 null 일 수 없다");
        }
        if (placeholder == null) {
            throw new IllegalArgumentException("placeholder 는 null 일 수 없다(없으면 Optional.empty())");
        }
        // Together with the next check, this makes placeholder present if and only if the kind is
        // PLACEHOLDER. A PLACEHOLDER case without info fails here, and any other kind carrying
        // info fails below.
        if (kind == CaseKind.PLACEHOLDER && placeholder.isEmpty()) {
            throw new IllegalArgumentException("kind==PLACEHOLDER 이면 placeholder 가 있어야 한다");
        }
        if (kind != CaseKind.PLACEHOLDER && placeholder.isPresent()) {
            throw new IllegalArgumentException("placeholder 는 kind==PLACEHOLDER 인 케이스에만 있어야 한다");
        }

        covers = List.copyOf(covers);
        arguments = List.copyOf(arguments);
        todos = List.copyOf(todos);
        // Copying into a LinkedHashMap keeps the caller's iteration order, so a legend built in
        // insertion order stays in that order. The unmodifiable wrapper blocks writes, and because
        // it wraps a private copy, later changes to the argument do not show through.
        valueLegend = Collections.unmodifiableMap(new LinkedHashMap<>(valueLegend));
        this.testMethodName = testMethodName;
        this.targetMethod = targetMethod;
        this.kind = kind;
        this.covers = covers;
        this.description = description;
        this.receiverOverride = receiverOverride;
        this.arguments = arguments;
        this.expectation = expectation;
        this.analysisNote = analysisNote;
        this.todos = todos;
        this.valueLegend = valueLegend;
        this.confidence = confidence;
        this.placeholder = placeholder;
    }
}
