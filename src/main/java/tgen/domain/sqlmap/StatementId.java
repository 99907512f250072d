/*
 * Identifies a mapper statement by namespace, id and optional database id. An empty namespace
 * stands for none, while id must hold at least one character.
 */
package tgen.domain.sqlmap;

import java.util.Optional;

/**
 * 매퍼 문 식별 좌표(namespace, id, databaseId).
 * namespace 는 없으면 빈 문자열, id 는 비어 있을 수 없다.
 */
public record StatementId(String namespace, String id, Optional<String> databaseId) {

    public StatementId(String namespace, String id, Optional<String> databaseId) {
        if (namespace == null) {
            throw new IllegalArgumentException("namespace 는 null 일 수 없다(없으면 빈 문자열)");
        }
        // For example, new StatementId("", "findAll", Optional.empty()) passes, but an id of ""
        // throws.
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id 는 비어 있을 수 없다");
        }
        if (databaseId == null) {
            throw new IllegalArgumentException("databaseId 는 null 일 수 없다(없으면 Optional.empty())");
        }
        this.namespace = namespace;
        this.id = id;
        this.databaseId = databaseId;
    }
}
