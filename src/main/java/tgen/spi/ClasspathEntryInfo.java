/*
 * Holds what was found when one classpath entry was examined. The compact constructor validates
 * every component, requires a problem whenever reading did not succeed, and replaces the manifest
 * map with a read-only copy.
 */
package tgen.spi;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import tgen.domain.common.Diagnostic;

/**
 * classpath 엔트리 1건의 조사 결과 — {@link ClasspathIndex#entries()} 의 항목.
 *
 * <ul>
 *   <li>{@link #manifestMainAttributes} — 매니페스트 메인 섹션 속성(불변 사본)</li>
 *   <li>{@link #pomPropertiesVersion} — pom.properties 의 version(없으면 빈 Optional)</li>
 *   <li>{@link #problem} — {@code status != READ} 일 때 필수인 사유</li>
 * </ul>
 */
public record ClasspathEntryInfo(
    Path path,
    ClasspathEntryKind kind,
    String fileName,
    Map<String, String> manifestMainAttributes,
    Optional<String> pomPropertiesVersion,
    EntryReadStatus status,
    int classCount,
    Optional<Diagnostic> problem) {

    public ClasspathEntryInfo {
        if (path == null) {
            throw new IllegalArgumentException("path 는 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("fileName 은 null 일 수 없다(없으면 \"\")");
        }
        if (manifestMainAttributes == null) {
            throw new IllegalArgumentException("manifestMainAttributes 는 null 일 수 없다(없으면 빈 맵)");
        }
        // The copy is built in the same pass that rejects null keys and values, and LinkedHashMap
        // keeps the caller's iteration order.
        final var copy = new LinkedHashMap<String, String>();
        for (final var e : manifestMainAttributes.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("manifestMainAttributes 에 null 키·값이 있다");
            }
            copy.put(e.getKey(), e.getValue());
        }
        if (pomPropertiesVersion == null) {
            throw new IllegalArgumentException("pomPropertiesVersion 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        // Zero is allowed, for example for an entry that holds no classes or could not be read.
        if (classCount < 0) {
            throw new IllegalArgumentException("classCount 는 0 이상이어야 한다: " + classCount);
        }
        if (problem == null) {
            throw new IllegalArgumentException("problem 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // Example: any status other than READ with problem empty throws, and the message names the
        // status and path. A READ entry may still carry a problem.
        if (status != EntryReadStatus.READ && problem.isEmpty()) {
            throw new IllegalArgumentException(
                "status 가 READ 가 아니면 problem(사유)이 있어야 한다: " + status + " path=" + path);
        }
        // Wrapping a private copy means neither the caller's map nor a reader of the record can
        // change these attributes.
        manifestMainAttributes = Collections.unmodifiableMap(copy);
    }
}
