/*
 * Immutable project model that is put together step by step through a Builder: callers add types,
 * file records and a completeness value, then build() takes a snapshot of them. Types are keyed by
 * qualified name and kept in insertion order. When a second type arrives under a name already
 * seen, it is dropped and recorded as a WARN diagnostic instead of replacing the first. Lookups
 * read the snapshot map, so they reflect only what was added before build().
 */
package tgen.domain.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;

/**
 * 평문 값 구현. 불변·방어 복사. 중복 이름을 "충돌"로 취급하여 첫 것만 싣고 진단을 남기는 규칙은
 * {@link Builder#addType}에서 강제한다.
 */
public final class SimpleProjectModel implements ProjectModel {

    /**
     * Reason code attached to every duplicate-type warning that addType produces.
     */
    private static final ReasonCode DUPLICATE_TYPE = ReasonCode.of("MATCH-DUPLICATE-TYPE");

    private final Map<QualifiedName, TypeModel> sourceTypes;
    private final List<SourceFileRecord> files;
    private final Analyzed.Completeness completeness;
    private final List<Diagnostic> diagnostics;

    private SimpleProjectModel(Map<QualifiedName, TypeModel> sourceTypes,
                               List<SourceFileRecord> files,
                               Analyzed.Completeness completeness,
                               List<Diagnostic> diagnostics) {
        // The builder always passes a fresh LinkedHashMap copy, so a read-only wrapper is enough
        // to keep this map unchanging and in insertion order.
        this.sourceTypes = Collections.unmodifiableMap(sourceTypes);
        this.files = List.copyOf(files);
        this.completeness = completeness;
        this.diagnostics = List.copyOf(diagnostics);
    }

    @Override
    public Map<QualifiedName, TypeModel> sourceTypes() {
        return sourceTypes;
    }

    @Override
    public List<SourceFileRecord> files() {
        return files;
    }

    @Override
    public Optional<TypeModel> findType(QualifiedName name) {
        // Null is rejected up front instead of being passed to the map; a name that was never
        // added gives an empty Optional.
        if (name == null) throw new IllegalArgumentException("name 은 null 일 수 없다");
        return Optional.ofNullable(sourceTypes.get(name));
    }

    @Override
    public Analyzed.Completeness completeness() {
        return completeness;
    }

    @Override
    public List<Diagnostic> diagnostics() {
        return diagnostics;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 증분 조립기 — 타입 추가 순서를 보존(LinkedHashMap), 중복 이름은 첫 것만 유지 + WARN 진단. */
    public static final class Builder {

        private final LinkedHashMap<QualifiedName, TypeModel> types = new LinkedHashMap<>();
        private final List<SourceFileRecord> files = new ArrayList<>();
        private final List<Diagnostic> diagnostics = new ArrayList<>();
        /**
         * Defaults to COMPLETE, so a build that never calls completeness() reports the model as
         * complete.
         */
        private Analyzed.Completeness completeness = Analyzed.Completeness.COMPLETE;

        private Builder() {
        }

        /** 소스 타입을 등록한다. 같은 전체 이름이 이미 있으면 첫 것을 유지하고 WARN 진단을 남긴다. */
        public Builder addType(TypeModel type) {
            if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
            QualifiedName name = type.name();
            // The first registration wins. When a name is added twice, the second type is reported
            // with its own location and then ignored, and the map stays unchanged.
            if (types.containsKey(name)) {
                diagnostics.add(new Diagnostic(Severity.WARN, DUPLICATE_TYPE,
                        "같은 전체 이름의 타입이 두 번 선언되어 첫 것만 싣는다: " + name.sourceName(),
                        type.location(), name.sourceName(), List.of()));
                return this;
            }
            types.put(name, type);
            return this;
        }

        public Builder addFile(SourceFileRecord file) {
            if (file == null) throw new IllegalArgumentException("file 은 null 일 수 없다");
            files.add(file);
            return this;
        }

        public Builder completeness(Analyzed.Completeness completeness) {
            if (completeness == null) throw new IllegalArgumentException("completeness 는 null 일 수 없다");
            this.completeness = completeness;
            return this;
        }

        public SimpleProjectModel build() {
            // Types are copied here so that further addType calls on the same builder cannot
            // change a model already built; files and diagnostics are copied by the constructor.
            return new SimpleProjectModel(new LinkedHashMap<>(types), files, completeness, diagnostics);
        }
    }
}
