/*
 * Immutable model of one declared type, created only through its Builder. The setter and add
 * methods collect values, build() checks them, and the private constructor copies the lists. The
 * checks cover required fields, lists free of nulls, no superclass on an interface, an outer type
 * for every type that is not top level, and the rule that bytecode origin implies signature
 * fidelity. The outer, superclass and classFileMajor values start empty, so leaving them unset is
 * valid.
 */
package tgen.domain.code;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.SourceLocation;

/**
 * 타입(클래스/인터페이스/열거/애너테이션/레코드) 한 개 모델. 불변. 소스에서도 만들고
 * 바이트코드에서도 만든다 — 근거 출처는 {@link #origin()}/{@link #fidelity()}로 추적된다.
 *
 * <p>{@link Builder#build()}가 불변식을 강제한다: null 금지, 컬렉션 방어 복사, 그리고 {@code origin == BYTECODE}
 * 이면 {@code fidelity == SIGNATURE}가 반드시 성립(시그니처만 본 것을 소스 사실처럼
 * 싣는 데이터를 만들 수 없다; 어기면 구축에서 직접 예외).
 */
public final class TypeModel {

    private final QualifiedName name;
    private final TypeKind kind;
    private final Modifiers modifiers;
    /** 바깥 타입. 최상위 타입은 empty. */
    private final Optional<QualifiedName> outer;
    private final NestingKind nesting;
    private final List<TypeParam> typeParams;
    /**
     * Empty when no superclass was given; build() guarantees it is empty for interfaces.
     */
    private final Optional<TypeRef> superclass;
    private final List<TypeRef> interfaces;
    private final List<FieldModel> fields;
    private final List<MethodModel> methods;
    /**
     * Nested types are held by qualified name, not as models, so their details must be looked up
     * separately, for example through ProjectModel.findType.
     */
    private final List<QualifiedName> nestedTypes;
    private final List<AnnotationUse> annotations;
    private final Origin origin;
    private final SourceLocation location;
    /** class 파일 major 버전(알 때만). */
    private final OptionalInt classFileMajor;
    private final ModelFidelity fidelity;

    /**
     * The lists are copied here, after build() has confirmed they hold no nulls, so the builder
     * can keep changing without affecting this instance; Optional and scalar fields are shared as
     * they are.
     */
    private TypeModel(Builder b) {
        this.name = b.name;
        this.kind = b.kind;
        this.modifiers = b.modifiers;
        this.outer = b.outer;
        this.nesting = b.nesting;
        this.typeParams = List.copyOf(b.typeParams);
        this.superclass = b.superclass;
        this.interfaces = List.copyOf(b.interfaces);
        this.fields = List.copyOf(b.fields);
        this.methods = List.copyOf(b.methods);
        this.nestedTypes = List.copyOf(b.nestedTypes);
        this.annotations = List.copyOf(b.annotations);
        this.origin = b.origin;
        this.location = b.location;
        this.classFileMajor = b.classFileMajor;
        this.fidelity = b.fidelity;
    }

    public QualifiedName name() { return name; }
    public TypeKind kind() { return kind; }
    public Modifiers modifiers() { return modifiers; }
    public Optional<QualifiedName> outer() { return outer; }
    public NestingKind nesting() { return nesting; }
    public List<TypeParam> typeParams() { return typeParams; }
    public Optional<TypeRef> superclass() { return superclass; }
    public List<TypeRef> interfaces() { return interfaces; }
    public List<FieldModel> fields() { return fields; }
    public List<MethodModel> methods() { return methods; }
    public List<QualifiedName> nestedTypes() { return nestedTypes; }
    public List<AnnotationUse> annotations() { return annotations; }
    public Origin origin() { return origin; }
    public SourceLocation location() { return location; }
    public OptionalInt classFileMajor() { return classFileMajor; }
    public ModelFidelity fidelity() { return fidelity; }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private QualifiedName name;
        private TypeKind kind;
        private Modifiers modifiers;
        /**
         * Starts empty so top-level types need no outer call; passing null to outer() also leaves
         * it empty.
         */
        private Optional<QualifiedName> outer = Optional.empty();
        private NestingKind nesting;
        private final List<TypeParam> typeParams = new ArrayList<>();
        private Optional<TypeRef> superclass = Optional.empty();
        private final List<TypeRef> interfaces = new ArrayList<>();
        private final List<FieldModel> fields = new ArrayList<>();
        private final List<MethodModel> methods = new ArrayList<>();
        private final List<QualifiedName> nestedTypes = new ArrayList<>();
        private final List<AnnotationUse> annotations = new ArrayList<>();
        private Origin origin;
        private SourceLocation location;
        private OptionalInt classFileMajor = OptionalInt.empty();
        private ModelFidelity fidelity;

        private Builder() {
        }

        public Builder name(QualifiedName name) { this.name = name; return this; }
        public Builder kind(TypeKind kind) { this.kind = kind; return this; }
        public Builder modifiers(Modifiers modifiers) { this.modifiers = modifiers; return this; }
        /**
         * Null becomes empty instead of failing here, so a type that is not top level but has a
         * null outer is caught only in build().
         */
        public Builder outer(QualifiedName outer) { this.outer = Optional.ofNullable(outer); return this; }
        public Builder nesting(NestingKind nesting) { this.nesting = nesting; return this; }
        /**
         * The add methods accept null without complaint; requireNoNulls in build() reports it and
         * names the list.
         */
        public Builder addTypeParam(TypeParam typeParam) { this.typeParams.add(typeParam); return this; }
        /**
         * Null clears the superclass; an interface given a non-null value here fails in build().
         */
        public Builder superclass(TypeRef superclass) { this.superclass = Optional.ofNullable(superclass); return this; }
        public Builder addInterface(TypeRef interfaceRef) { this.interfaces.add(interfaceRef); return this; }
        public Builder addField(FieldModel field) { this.fields.add(field); return this; }
        public Builder addMethod(MethodModel method) { this.methods.add(method); return this; }
        public Builder addNestedType(QualifiedName nestedType) { this.nestedTypes.add(nestedType); return this; }
        public Builder addAnnotation(AnnotationUse annotation) { this.annotations.add(annotation); return this; }
        public Builder origin(Origin origin) { this.origin = origin; return this; }
        public Builder location(SourceLocation location) { this.location = location; return this; }
        /**
         * Wraps any int, including zero or negative values, with no range check; once set, it
         * cannot be cleared back to empty.
         */
        public Builder classFileMajor(int major) { this.classFileMajor = OptionalInt.of(major); return this; }
        public Builder fidelity(ModelFidelity fidelity) { this.fidelity = fidelity; return this; }

        /**
         * The checks run in a fixed order (scalar nulls, then list elements, then structural
         * rules), so the first failing check decides the message. For example, an INTERFACE that
         * is not top level, has no outer and has a superclass fails on the superclass rule, not
         * the outer rule.
         */
        public TypeModel build() {
            if (name == null) throw new IllegalArgumentException("name 은 null 일 수 없다");
            if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
            if (modifiers == null) throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
            if (nesting == null) throw new IllegalArgumentException("nesting 은 null 일 수 없다");
            if (origin == null) throw new IllegalArgumentException("origin 은 null 일 수 없다");
            if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
            if (fidelity == null) throw new IllegalArgumentException("fidelity 는 null 일 수 없다");
            requireNoNulls(typeParams, "typeParams");
            requireNoNulls(interfaces, "interfaces");
            requireNoNulls(fields, "fields");
            requireNoNulls(methods, "methods");
            requireNoNulls(nestedTypes, "nestedTypes");
            requireNoNulls(annotations, "annotations");
            // 인터페이스는 superclass 를 가질 수 없다.
            if (kind == TypeKind.INTERFACE && superclass.isPresent()) {
                throw new IllegalArgumentException("인터페이스는 superclass 를 가질 수 없다: " + name.sourceName());
            }
            // 최상위가 아닌 타입은 outer(바깥 타입)를 가져야 한다.
            if (nesting != NestingKind.TOP_LEVEL && outer.isEmpty()) {
                throw new IllegalArgumentException("최상위가 아닌 타입은 outer(바깥 타입)가 있어야 한다: " + name.sourceName() + " (" + nesting + ")");
            }
            // A BYTECODE type with any fidelity other than SIGNATURE is refused; other origins may
            // carry any fidelity.
            if (origin == Origin.BYTECODE && fidelity != ModelFidelity.SIGNATURE) {
                throw new IllegalArgumentException(
                        "origin==BYTECODE 이면 fidelity 는 SIGNATURE 여야 한다(class 에서 읽은 것은 서명만 믿는다): "
                                + name.sourceName() + " fidelity=" + fidelity);
            }
            // The builder itself is passed in, so build() can be called again after further
            // changes and will produce another independent instance.
            return new TypeModel(this);
        }

        /**
         * Reports only the first null found in a list and names the list, so the caller can tell
         * which add method received it.
         */
        private static void requireNoNulls(List<?> list, String field) {
            for (Object o : list) {
                if (o == null) throw new IllegalArgumentException(field + " 에 null 원소가 있다");
            }
        }
    }
}
