/*
 * A sealed set of starting points for an input path: a method parameter, a SQL statement
 * parameter, the receiver, or one of several web-handler inputs. Each record validates its
 * components in its compact constructor. The four named handler inputs delegate to
 * requireHandlerAndName, so they all apply the same rule, while the body root has no name and
 * checks only its handler. Because the interface is sealed, a switch over PathRoot can cover every
 * root kind.
 */
package tgen.domain.branch;

import tgen.domain.common.MethodRef;
import tgen.domain.sqlmap.StatementId;

/**
 * 입력 경로의 시작점.
 *
 * <ul>
 *   <li>{@link ParameterRoot} — 메서드 파라미터.</li>
 *   <li>{@link SqlParameterRoot} — SQL 문의 파라미터.</li>
 *   <li>{@link ReceiverRoot} — {@code this}.</li>
 *   <li>{@link RequestParamRoot} — {@code @RequestParam}.</li>
 *   <li>{@link RequestHeaderRoot} — {@code @RequestHeader}.</li>
 *   <li>{@link PathVariableRoot} — {@code @PathVariable}.</li>
 *   <li>{@link RequestBodyRoot} — {@code @RequestBody}.</li>
 *   <li>{@link SessionAttributeRoot} — {@code HttpSession} 속성.</li>
 * </ul>
 */
public sealed interface PathRoot permits
        PathRoot.ParameterRoot, PathRoot.SqlParameterRoot, PathRoot.ReceiverRoot,
        PathRoot.RequestParamRoot, PathRoot.RequestHeaderRoot, PathRoot.PathVariableRoot,
        PathRoot.RequestBodyRoot, PathRoot.SessionAttributeRoot {

    /** 메서드 파라미터. @param method 파라미터가 속한 메서드. @param index 파라미터 인덱스(0부터). */
    record ParameterRoot(MethodRef method, int index) implements PathRoot {
        public ParameterRoot {
            if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
            // The index is zero-based: 0 is the first parameter, and -1 is rejected.
            if (index < 0) throw new IllegalArgumentException("index 는 0 이상이어야 한다: " + index);
        }
    }

    /**
     * SQL 문의 파라미터.
     *
     * @param statement 파라미터를 받는 SQL 문.
     */
    record SqlParameterRoot(StatementId statement) implements PathRoot {
        public SqlParameterRoot {
            // This root names only the statement and carries no parameter name or index.
            if (statement == null) throw new IllegalArgumentException("statement 는 null 일 수 없다");
        }
    }

    /** {@code this}. @param method 메서드. */
    record ReceiverRoot(MethodRef method) implements PathRoot {
        public ReceiverRoot {
            // The receiver is tied to a method, so only the method reference is required.
            if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
        }
    }

    /**
     * {@code @RequestParam}.
     *
     * @param handler 핸들러 메서드. @param name 파라미터 이름.
     */
    record RequestParamRoot(MethodRef handler, String name) implements PathRoot {
        public RequestParamRoot {
            // These roots identify their input by name rather than by index, so an empty name is
            // rejected as well as a null one.
            requireHandlerAndName(handler, name);
        }
    }

    /**
     * {@code @RequestHeader}.
     *
     * @param handler 핸들러 메서드. @param name 헤더 이름.
     */
    record RequestHeaderRoot(MethodRef handler, String name) implements PathRoot {
        public RequestHeaderRoot {
            requireHandlerAndName(handler, name);
        }
    }

    /**
     * {@code @PathVariable}.
     *
     * @param handler 핸들러 메서드. @param name 경로 변수 이름.
     */
    record PathVariableRoot(MethodRef handler, String name) implements PathRoot {
        public PathVariableRoot {
            requireHandlerAndName(handler, name);
        }
    }

    /**
     * {@code @RequestBody}.
     *
     * @param handler 핸들러 메서드.
     */
    record RequestBodyRoot(MethodRef handler) implements PathRoot {
        public RequestBodyRoot {
            // A request body has no name, so this root cannot use the shared name check and tests
            // only the handler.
            if (handler == null) throw new IllegalArgumentException("handler 는 null 일 수 없다");
        }
    }

    /**
     * {@code HttpSession} 속성.
     *
     * @param handler 핸들러 메서드. @param name 속성 키.
     */
    record SessionAttributeRoot(MethodRef handler, String name) implements PathRoot {
        public SessionAttributeRoot {
            requireHandlerAndName(handler, name);
        }
    }

    /** 핸들러+이름 쌍의 공통 불변식 — 핸들러는 null 이 아니고 이름은 비어 있지 않다. */
    private static void requireHandlerAndName(MethodRef handler, String name) {
        if (handler == null) throw new IllegalArgumentException("handler 는 null 일 수 없다");
        // Only null and the empty string are rejected; a name made of spaces is accepted.
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
    }
}
