/*
 * Holds validated SQL mapper settings: a dialect, mapper locations, type aliases keyed by name,
 * alias packages, a Tri for statement namespaces and database id aliases. The compact constructor
 * checks every argument in declaration order and throws IllegalArgumentException on the first null
 * argument, element, key or value. It then replaces the collections with unmodifiable copies, so
 * later changes to the caller's collections do not reach the record.
 */
package tgen.domain.sqlmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.common.QualifiedName;
import tgen.domain.common.Tri;

/**
 * SQL 매퍼 설정 값.
 * null 인자와 null 원소·키·값을 거부하고, 컬렉션은 순서를 유지한 불변 복사본으로 보관한다.
 */
public record SqlMapSettings(
        SqlMapDialect dialect,
        List<String> mapperLocations,
        Map<String, QualifiedName> typeAliases,
        List<String> aliasPackages,
        Tri useStatementNamespaces,
        Map<String, String> databaseIdAliases) {

    public SqlMapSettings {
        if (dialect == null) {
            throw new IllegalArgumentException("dialect 는 null 일 수 없다");
        }
        if (mapperLocations == null) {
            throw new IllegalArgumentException("mapperLocations 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Elements are checked here so that a null gives an IllegalArgumentException with this
        // message, not the NullPointerException that List.copyOf would raise later.
        for (String location : mapperLocations) {
            if (location == null) {
                throw new IllegalArgumentException("mapperLocations 에 null 원소가 있다");
            }
        }
        // A LinkedHashMap keeps the caller's iteration order of the aliases, and the copy is
        // filled only after each entry passes the null check.
        Map<String, QualifiedName> tmpAliases = new LinkedHashMap<>();
        if (typeAliases == null) {
            throw new IllegalArgumentException("typeAliases 는 null 일 수 없다(없으면 빈 맵)");
        }
        for (Map.Entry<String, QualifiedName> entry : typeAliases.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("typeAliases 에 null 키·값이 있다");
            }
            tmpAliases.put(entry.getKey(), entry.getValue());
        }
        if (aliasPackages == null) {
            throw new IllegalArgumentException("aliasPackages 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (String pkg : aliasPackages) {
            if (pkg == null) {
                throw new IllegalArgumentException("aliasPackages 에 null 원소가 있다");
            }
        }
        if (useStatementNamespaces == null) {
            throw new IllegalArgumentException("useStatementNamespaces 는 null 일 수 없다");
        }
        Map<String, String> tmpDbAliases = new LinkedHashMap<>();
        if (databaseIdAliases == null) {
            throw new IllegalArgumentException("databaseIdAliases 는 null 일 수 없다(없으면 빈 맵)");
        }
        for (Map.Entry<String, String> entry : databaseIdAliases.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("databaseIdAliases 에 null 키·값이 있다");
            }
            tmpDbAliases.put(entry.getKey(), entry.getValue());
        }
        mapperLocations = List.copyOf(mapperLocations);
        // Wrapping the private LinkedHashMap copy, rather than using Map.copyOf, keeps insertion
        // order. Nothing else holds a reference to the copy, so the map cannot change.
        typeAliases = Collections.unmodifiableMap(tmpAliases);
        aliasPackages = List.copyOf(aliasPackages);
        databaseIdAliases = Collections.unmodifiableMap(tmpDbAliases);
    }
}
