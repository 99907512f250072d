/*
 * Models a method, constructor or initializer with its signature, flags and source location.
 * Instances are created only through Builder: callers set scalar fields and append list entries in
 * any order. build() then checks required fields, null elements, the constructor name and return
 * type, and parameter indexes and varargs placement. Only after that does the private constructor
 * copy the lists. The result has only final fields and immutable lists, so a Builder can keep
 * changing without affecting models already built.
 */
package tgen.domain.code;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.common.MethodRef;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;

/**
 * 메서드/생성자 모델. {@link Builder}로 만든다.
 *
 * <p>빌더 검증 불변식:
 * <ul>
 *   <li>{@code kind == CONSTRUCTOR}면 이름이 {@code <init>}이고 반환형이 void다.
 *   <li>파라미터 {@code index}는 0부터 연속이고 순번이 곧 목록 순서다.
 *   <li>{@code varargs}는 마지막 파라미터에만 있을 수 있다.
 * </ul>
 *
 * <p>{@code overridesSupertype}은 상위 타입 메서드 오버라이드 여부이며, 지정하지 않으면 {@link Tri#UNKNOWN}이다.
 */
public final class MethodModel {

    private final MethodRef ref;
    private final MethodKind kind;
    private final Modifiers modifiers;
    private final List<TypeParam> typeParams;
    private final TypeRef returnType;
    private final List<ParameterModel> parameters;
    private final List<TypeRef> thrown;
    private final List<AnnotationUse> annotations;
    private final boolean hasBody;
    private final boolean synthetic;
    private final boolean bridge;
    private final SourceLocation location;
    /**
     * Three-valued, so an override that could not be decided stays apart from a definite answer;
     * the builder starts it at Tri.UNKNOWN.
     */
    private final Tri overridesSupertype;

    /**
     * Only build() calls this, after validation. List.copyOf freezes the builder's lists here, so
     * later add calls on the same builder do not reach this model.
     */
    private MethodModel(Builder b) {
        this.ref = b.ref;
        this.kind = b.kind;
        this.modifiers = b.modifiers;
        this.typeParams = List.copyOf(b.typeParams);
        this.returnType = b.returnType;
        this.parameters = List.copyOf(b.parameters);
        this.thrown = List.copyOf(b.thrown);
        this.annotations = List.copyOf(b.annotations);
        this.hasBody = b.hasBody;
        this.synthetic = b.synthetic;
        this.bridge = b.bridge;
        this.location = b.location;
        this.overridesSupertype = b.overridesSupertype;
    }

    /** 메서드 정체. */
    public MethodRef ref() { return ref; }
    /** 메서드 종류. */
    public MethodKind kind() { return kind; }
    /** modifier 집합. */
    public Modifiers modifiers() { return modifiers; }
    /** 타입 변수. */
    public List<TypeParam> typeParams() { return typeParams; }
    /** 반환형. */
    public TypeRef returnType() { return returnType; }
    /** 파라미터. */
    public List<ParameterModel> parameters() { return parameters; }
    /** throws 타입. */
    public List<TypeRef> thrown() { return thrown; }
    /** 어노테이션. */
    public List<AnnotationUse> annotations() { return annotations; }
    /** 본문 유무. */
    public boolean hasBody() { return hasBody; }
    /** 합성 메서드 여부. */
    public boolean synthetic() { return synthetic; }
    /** 브리지 메서드 여부. */
    public boolean bridge() { return bridge; }
    /** 원천 위치. */
    public SourceLocation location() { return location; }
    /** 상위 타입 메서드 오버라이드 여부. */
    public Tri overridesSupertype() { return overridesSupertype; }

    /** 빌더를 연다. */
    public static Builder builder() { return new Builder(); }

    /** 가변 수집용 빌더. */
    public static final class Builder {
        private MethodRef ref;
        private MethodKind kind;
        private Modifiers modifiers;
        /**
         * The list fields are final and the builder only appends to them; nothing removes or
         * clears entries, so they grow across repeated add calls.
         */
        private final List<TypeParam> typeParams = new ArrayList<>();
        private TypeRef returnType;
        private final List<ParameterModel> parameters = new ArrayList<>();
        private final List<TypeRef> thrown = new ArrayList<>();
        private final List<AnnotationUse> annotations = new ArrayList<>();
        /**
         * Booleans default to false when not set. The reference fields instead stay null and make
         * build() fail.
         */
        private boolean hasBody;
        private boolean synthetic;
        private boolean bridge;
        private SourceLocation location;
        /**
         * Preset so callers that never decide the override status still pass validation.
         */
        private Tri overridesSupertype = Tri.UNKNOWN;

        /**
         * Private, so builders come only from MethodModel.builder().
         */
        private Builder() {}

        /** @see MethodModel#ref() */
        public Builder ref(MethodRef v) { this.ref = v; return this; }
        /** @see MethodModel#kind() */
        public Builder kind(MethodKind v) { this.kind = v; return this; }
        /** @see MethodModel#modifiers() */
        public Builder modifiers(Modifiers v) { this.modifiers = v; return this; }
        /** @see MethodModel#typeParams() */
        public Builder addTypeParam(TypeParam v) { this.typeParams.add(v); return this; }
        /** @see MethodModel#returnType() */
        public Builder returnType(TypeRef v) { this.returnType = v; return this; }
        /**
         * @see MethodModel#parameters()
         * @see ParameterModel#index()
         */
        public Builder addParameter(ParameterModel v) { this.parameters.add(v); return this; }
        /** @see MethodModel#thrown() */
        public Builder addThrown(TypeRef v) { this.thrown.add(v); return this; }
        /** @see MethodModel#annotations() */
        public Builder addAnnotation(AnnotationUse v) { this.annotations.add(v); return this; }
        /** @see MethodModel#hasBody() */
        public Builder hasBody(boolean v) { this.hasBody = v; return this; }
        /** @see MethodModel#synthetic() */
        public Builder synthetic(boolean v) { this.synthetic = v; return this; }
        /** @see MethodModel#bridge() */
        public Builder bridge(boolean v) { this.bridge = v; return this; }
        /** @see MethodModel#location() */
        public Builder location(SourceLocation v) { this.location = v; return this; }
        /** @see MethodModel#overridesSupertype() */
        public Builder overridesSupertype(Tri v) { this.overridesSupertype = v; return this; }

        /**
         * 생성한다. 종류별 이름/반환형 규칙과 파라미터 인덱스 규칙을 검증한다.
         *
         * @throws IllegalArgumentException 필수 필드 누락, null 원소, 생성자 규칙 위반, 파라미터 인덱스/varargs 위반
         */
        public MethodModel build() {
            // Required scalar fields are checked first. The builder gives none of them a default
            // except overridesSupertype, and its setter can still reset that to null.
            if (ref == null) throw new IllegalArgumentException("ref 는 null 일 수 없다");
            if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
            if (modifiers == null) throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
            // Constructors and void methods must still pass a TypeRef, namely the void primitive
            // that isVoid checks below.
            if (returnType == null) throw new IllegalArgumentException("returnType 은 null 일 수 없다(void 메소드·생성자는 void TypeRef)");
            if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
            if (overridesSupertype == null) throw new IllegalArgumentException(
                    "overridesSupertype 은 null 일 수 없다(모르면 Tri.UNKNOWN)");
            // The add methods accept null, so null elements are caught only here, at build time.
            Builder.requireNoNulls(typeParams, "typeParams");
            Builder.requireNoNulls(parameters, "parameters");
            Builder.requireNoNulls(thrown, "thrown");
            Builder.requireNoNulls(annotations, "annotations");

            // Only CONSTRUCTOR has name and return-type rules; STATIC_INIT and INSTANCE_INIT pass
            // with whatever name and return type they were given.
            if (kind == MethodKind.CONSTRUCTOR) {
                if (!MethodModel.CONSTRUCTOR_NAME.equals(ref.name())) {
                    throw new IllegalArgumentException(
                            "생성자는 이름이 \"" + MethodModel.CONSTRUCTOR_NAME + "\" 이어야 한다: " + ref.name());
                }
                if (!Builder.isVoid(returnType)) {
                    throw new IllegalArgumentException(
                            "생성자의 반환형은 void 여야 한다: " + returnType.asWritten());
                }
            }
            // Example: parameters with indexes 0, 1, 2 in that order pass, while adding index 1
            // before 0 fails at position 0. Varargs on the last of three parameters passes; on the
            // first of two it fails at position 0.
            for (int i = 0; i < parameters.size(); i++) {
                ParameterModel p = parameters.get(i);
                if (p.index() != i) {
                    throw new IllegalArgumentException(
                            "파라미터 index 는 0부터 연속이어야 한다: 위치 " + i + " 에 index " + p.index());
                }
                if (p.varargs() && i != parameters.size() - 1) {
                    throw new IllegalArgumentException(
                            "varargs 는 마지막 파라미터만 가능하다: 위치 " + i);
                }
            }
            // Passing the builder itself lets the constructor read every field, and the builder
            // stays usable afterwards.
            return new MethodModel(this);
        }

        /**
         * Void means the primitive VOID kind specifically; any other TypeRef variant counts as not
         * void.
         */
        private static boolean isVoid(TypeRef t) {
            return t instanceof PrimitiveTypeRef p && p.kind() == PrimitiveKind.VOID;
        }

        /**
         * The message names the list but not the position of the null element.
         */
        private static void requireNoNulls(List<?> list, String field) {
            for (Object o : list) {
                if (o == null) throw new IllegalArgumentException(field + " 에 null 원소가 있다");
            }
        }
    }

    /**
     * The name a constructor's MethodRef must carry; build() compares ref.name() against it.
     */
    private static final String CONSTRUCTOR_NAME = "<init>";
}
