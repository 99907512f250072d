/*
 * A plain record, not an expression node, for one catch clause. It needs at least one exception
 * type with no null entries, a non-empty variable name and a body block. The type list is stored
 * as an unmodifiable copy, so a multi-catch keeps its declared order.
 */
package tgen.domain.body;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * {@code catch} 절.
 *
 * <p>{@code exceptionTypes}는 다중 catch의 예외 타입들이고, {@code variableName}은 이 절이 도입하는 예외 변수의 이름이다.</p>
 */
public record CatchClause(List<TypeRef> exceptionTypes, String variableName, BlockStmt body) {

    public CatchClause {
        if (exceptionTypes == null || exceptionTypes.isEmpty()) {
            throw new IllegalArgumentException("exceptionTypes 는 1개 이상이어야 한다");
        }
        for (TypeRef t : exceptionTypes) {
            if (t == null) {
                throw new IllegalArgumentException("exceptionTypes 에 null 원소가 있다");
            }
        }
        if (variableName == null || variableName.isEmpty()) {
            throw new IllegalArgumentException("variableName 은 비어 있을 수 없다");
        }
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다");
        }
        exceptionTypes = List.copyOf(exceptionTypes);
    }
}
