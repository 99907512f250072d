/*
 * Describes how a single argument, field or receiver value is built, as a closed set of records
 * under a sealed interface. Each record checks its components in a compact constructor and
 * implements accept by calling the one matching ValueSpecVisitor method. Callers therefore branch
 * on the value kind through double dispatch instead of instanceof chains. Collection and array
 * records hold further ValueSpec elements, which forms a tree that a visitor walks by calling
 * accept on each element. Adding a kind means extending the permits list and adding a visitor
 * method.
 */
package tgen.domain.plan;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;

/**
 * 인자/필드/리시버의 값 구성 명세. 값 종류별 처리는 {@link ValueSpecVisitor} 로 분기한다.
 */
public sealed interface ValueSpec
        permits ValueSpec.LiteralValue, ValueSpec.ConstantRefValue, ValueSpec.EnumConstantValue,
                ValueSpec.DefaultValue, ValueSpec.NewInstanceValue, ValueSpec.CollectionValue,
                ValueSpec.ArrayValue, ValueSpec.WrapperValue, ValueSpec.VariableRefValue,
                ValueSpec.ClassLiteralValue, ValueSpec.NullValue {

    /** 방문자 분기 — 값 종류에 맞는 visit 메서드를 호출한다. */
    <R> R accept(ValueSpecVisitor<R> visitor);

    /** 리터럴 값 — 상수와 대상 타입. */
    record LiteralValue(ConstantValue value, TypeRef asType) implements ValueSpec {
        public LiteralValue {
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
            if (asType == null) {
                throw new IllegalArgumentException("asType 은 null 일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            // Each accept routes to exactly one visitor method, and R is whatever result type the
            // visitor chooses.
            return visitor.visitLiteral(this);
        }
    }

    /** 상수 참조 — 참조 텍스트를 원문 그대로 보존한다. */
    record ConstantRefValue(String referenceText, Optional<TypeRef> type) implements ValueSpec {
        /**
         * The Optional itself must be present but may be empty, so an unknown type is still
         * representable.
         */
        public ConstantRefValue {
            if (referenceText == null || referenceText.isEmpty()) {
                throw new IllegalArgumentException("referenceText 는 null·빈 문자열일 수 없다");
            }
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다(모르면 Optional.empty())");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitConstantRef(this);
        }
    }

    /** 열거 상수. */
    record EnumConstantValue(QualifiedName enumType, String constant) implements ValueSpec {
        /**
         * Only non-emptiness of the constant name is checked; it is not matched against the enum
         * type's actual constants here.
         */
        public EnumConstantValue {
            if (enumType == null) {
                throw new IllegalArgumentException("enumType 은 null 일 수 없다");
            }
            if (constant == null || constant.isEmpty()) {
                throw new IllegalArgumentException("constant 는 null·빈 문자열일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitEnumConstant(this);
        }
    }

    /** 안전 기본값. */
    record DefaultValue(TypeRef type, ConstantValue value) implements ValueSpec {
        public DefaultValue {
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitDefault(this);
        }
    }

    /** 생성 명세로 만드는 새 인스턴스. */
    record NewInstanceValue(InstantiationSpec spec) implements ValueSpec {
        /**
         * Wraps an InstantiationSpec, the same type TestClassPlan uses for its receiver, so the
         * construction details live in that spec.
         */
        public NewInstanceValue {
            if (spec == null) {
                throw new IllegalArgumentException("spec 은 null 일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitNewInstance(this);
        }
    }

    /** 컬렉션 — 선언 타입, 구현 클래스, 원소 목록(원소도 ValueSpec). */
    record CollectionValue(TypeRef declaredType, QualifiedName implementation, List<ValueSpec> elements)
            implements ValueSpec {
        public CollectionValue {
            if (declaredType == null) {
                throw new IllegalArgumentException("declaredType 은 null 일 수 없다");
            }
            if (implementation == null) {
                throw new IllegalArgumentException("implementation 은 null 일 수 없다");
            }
            if (elements == null) {
                throw new IllegalArgumentException("elements 는 null 일 수 없다(없으면 빈 목록)");
            }
            // Each element is checked first so that a null element fails with
            // IllegalArgumentException and a clear message, instead of the NullPointerException
            // that List.copyOf would throw.
            for (final ValueSpec e : elements) {
                if (e == null) {
                    throw new IllegalArgumentException("elements 에 null 원소가 있다");
                }
            }
            // Reassigning the component stores an unmodifiable copy. Later changes to the caller's
            // list do not reach the record, and callers of the accessor cannot modify it.
            elements = List.copyOf(elements);
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitCollection(this);
        }
    }

    /** 배열 — 원소도 ValueSpec. */
    record ArrayValue(TypeRef componentType, List<ValueSpec> elements) implements ValueSpec {
        public ArrayValue {
            if (componentType == null) {
                throw new IllegalArgumentException("componentType 은 null 일 수 없다");
            }
            if (elements == null) {
                throw new IllegalArgumentException("elements 는 null 일 수 없다(없으면 빈 목록)");
            }
            for (final ValueSpec e : elements) {
                if (e == null) {
                    throw new IllegalArgumentException("elements 에 null 원소가 있다");
                }
            }
            // Same element check and copy as CollectionValue; an empty list passes validation.
            elements = List.copyOf(elements);
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitArray(this);
        }
    }

    /** 포장형 값 — 포장 타입과 상수. */
    record WrapperValue(TypeRef wrapperType, ConstantValue value) implements ValueSpec {
        /**
         * Both parts are required, but nothing here checks that the constant's kind fits the
         * wrapper type.
         */
        public WrapperValue {
            if (wrapperType == null) {
                throw new IllegalArgumentException("wrapperType 은 null 일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitWrapper(this);
        }
    }

    /** 변수 참조. */
    record VariableRefValue(String variableName) implements ValueSpec {
        /**
         * Only null and empty names are rejected; the text is not checked as a Java identifier.
         */
        public VariableRefValue {
            if (variableName == null || variableName.isEmpty()) {
                throw new IllegalArgumentException("variableName 은 null·빈 문자열일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitVariableRef(this);
        }
    }

    /** 클래스 리터럴. */
    record ClassLiteralValue(TypeRef type) implements ValueSpec {
        public ClassLiteralValue {
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitClassLiteral(this);
        }
    }

    /** null 값 — why 에 null 로 둔 이유를 담는다. */
    record NullValue(TypeRef type, Diagnostic why, boolean intentional) implements ValueSpec {
        /**
         * The intentional flag is not validated against anything; only type and why are required.
         */
        public NullValue {
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다");
            }
            if (why == null) {
                throw new IllegalArgumentException("why 는 null 일 수 없다(null 로 둔 이유를 담는다)");
            }
        }

        @Override
        public <R> R accept(final ValueSpecVisitor<R> visitor) {
            return visitor.visitNull(this);
        }
    }
}
