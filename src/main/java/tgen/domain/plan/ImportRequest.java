/*
 * Names one type to import and whether the import is static; only the type must be non-null.
 */
package tgen.domain.plan;

import tgen.domain.common.QualifiedName;

/**
 * import 할 FQN을 선언하는 의도 단위(static import 여부 포함).
 */
public record ImportRequest(QualifiedName type, boolean isStatic) {

    public ImportRequest {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
    }
}
