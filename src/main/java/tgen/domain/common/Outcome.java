/*
 * Models the result of a lookup or analysis step as one of five closed cases: a value, nothing
 * found after searching, ambiguity with candidates, an unsupported construct, or a failure. Only
 * Ok supplies a value; the interface defaults make isOk false and orElseThrow throw for every
 * other case. Callers that must handle each case distinctly use accept, which each record routes
 * to its matching OutcomeVisitor method.
 */
package tgen.domain.common;

import java.util.List;

public sealed interface Outcome<T>
                permits Outcome.Ok, Outcome.NotFound,
                Outcome.Unresolved, Outcome.Unsupported,
                Outcome.Failed {

    record Ok<T>(T value) implements Outcome<T> {
        @Override
        public boolean isOk() {
            return true;
        }

        @Override
        public T orElseThrow() {
            return this.value;
        }

        @Override
        public <R> R accept(OutcomeVisitor<T, R> visitor) {
            return visitor.visitOk(this);
        }
    }

    record NotFound<T>(String what, List<String> searched) implements Outcome<T> {
        public NotFound(String what, List<String> searched) {
            if (what == null) {
                throw new IllegalArgumentException("what 은 null 일 수 없다");
            }
            // An empty search list is rejected, so a NotFound always records at least one place
            // that was searched.
            if (searched == null || searched.isEmpty()) {
                throw new IllegalArgumentException(
                            "searched 는 비어 있을 수 없다 — 찾지 않고 '없다'고 할 수 없다. "
                                    + "일부만 찾았으면 Unresolved 를 쓰라"
                );
            }
            // Copying before assignment keeps the stored list unchanged even if the caller's list
            // changes later.
            searched = List.copyOf(searched);
            this.what = what;
            this.searched = searched;
        }

        @Override
        public <R> R accept(OutcomeVisitor<T, R> visitor) {
            return visitor.visitNotFound(this);
        }
    }
    /**
     *
     * @param why 진단
     * @param candidates 후보 목록(없으면 빈 목록)
     */
    record Unresolved<T>(Diagnostic why,
                         List<String> candidates) implements Outcome<T> {
        public Unresolved {
            if (why == null) {
                throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
            }
            if (candidates == null) {
                throw new IllegalArgumentException("candidates 는 null 일 수 없다(없으면 빈 목록)");
            }
            // Candidates may be empty, unlike NotFound's searched list, but they are frozen the
            // same way.
            candidates = List.copyOf(candidates);
        }

        @Override
        public <R> R accept(OutcomeVisitor<T, R> visitor) {
            return visitor.visitUnresolved(this);
        }
    }
    record Unsupported<T>(Diagnostic why) implements Outcome<T> {
        public Unsupported {
            if (why == null) {
                throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
            }
        }
        @Override
        public <R> R accept(OutcomeVisitor<T, R> visitor) {
            return visitor.visitUnsupported(this);
        }
    }
    record Failed<T>(Diagnostic why) implements Outcome<T> {
        public Failed {
            if (why == null) {
                throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
            }
        }
        @Override
        public <R> R accept(OutcomeVisitor<T, R> visitor) {
            return visitor.visitFailed(this);
        }
    }

    default boolean isOk() {
        return false;
    }

    /**
     * Ok overrides this to return its value; every other case throws with its simple class name,
     * e.g. "Ok 가 아니다: Failed".
     */
    default T orElseThrow() {
        throw new IllegalStateException("Ok 가 아니다: " + getClass().getSimpleName());
    }

    // 호출부가 구체화된 분기를 처리하려면 아래것이 필요.
    <R> R accept(OutcomeVisitor<T, R> visitor);

}
