/*
 * Immutable description of one web-level test method to be generated for a slice. The compact
 * constructor rejects null components, null list elements and any disposition other than GENERATED
 * or PLACEHOLDER. It then keeps unmodifiable copies of both lists, so later changes to the
 * caller's lists never show through.
 */
package tgen.domain.web;

import java.util.List;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.plan.TodoNote;

/**
 * 슬라이스에서 생성되는 **웹 레벨 테스트 케이스**.
 *
 * <p>{@code disposition} 은 {@link WebDisposition#GENERATED} 또는 {@link WebDisposition#PLACEHOLDER} 만 허용한다
 * (테스트 메소드가 나오는 처분).
 *
 * @param testMethodName 생성될 Java 테스트 메소드 이름
 * @param entry 이 테스트가 치는 슬라이스 진입 엔드포인트
 * @param request HTTP 요청 스펙
 * @param covers 이 테스트가 커버하는 분기 케이스들(근거)
 * @param disposition 처분({@code GENERATED} 또는 {@code PLACEHOLDER})
 * @param expectation 기대
 * @param description 생성물 주석용 설명
 * @param todos 이 테스트 메소드에 스탬프될 TODO 노트
 */
public record WebTestCase(
    String testMethodName,
    WebEntryPoint entry,
    HttpRequestSpec request,
    List<BranchCaseId> covers,
    WebDisposition disposition,
    WebExpectation expectation,
    String description,
    List<TodoNote> todos) {

  public WebTestCase {
    // An empty method name is rejected, while an empty description below is allowed; only the name
    // must be non-empty.
    if (testMethodName == null || testMethodName.isEmpty()) {
      throw new IllegalArgumentException("testMethodName 은 null·빈 문자열일 수 없다");
    }
    if (entry == null) {
      throw new IllegalArgumentException("entry 는 null 일 수 없다");
    }
    if (request == null) {
      throw new IllegalArgumentException("request 는 null 일 수 없다");
    }
    if (covers == null) {
      throw new IllegalArgumentException("covers 는 null 일 수 없다(없으면 빈 목록)");
    }
    // Elements are checked here so a null element fails with this IllegalArgumentException rather
    // than the NullPointerException that List.copyOf would throw.
    for (BranchCaseId c : covers) {
      if (c == null) {
        throw new IllegalArgumentException("covers 에 null 원소가 있다");
      }
    }
    if (disposition == null) {
      throw new IllegalArgumentException("disposition 은 null 일 수 없다");
    }
    // A non-null disposition still fails here unless it is one of the two values that yield a test
    // method.
    if (disposition != WebDisposition.GENERATED && disposition != WebDisposition.PLACEHOLDER) {
      throw new IllegalArgumentException(
          "WebTestCase 의 처분은 GENERATED 또는 PLACEHOLDER 여야 한다(테스트 메소드가 나므로): " + disposition);
    }
    if (expectation == null) {
      throw new IllegalArgumentException("expectation 은 null 일 수 없다");
    }
    if (description == null) {
      throw new IllegalArgumentException("description 은 null 일 수 없다(없으면 빈 문자열)");
    }
    if (todos == null) {
      throw new IllegalArgumentException("todos 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (TodoNote t : todos) {
      if (t == null) {
        throw new IllegalArgumentException("todos 에 null 원소가 있다");
      }
    }
    // Reassigning the compact-constructor parameters makes the record fields hold the copies; an
    // empty input stays an empty, unmodifiable list.
    covers = List.copyOf(covers);
    todos = List.copyOf(todos);
  }
}
