/*
 * A closed set of compile-time constant kinds: one record each for int, long, float, double, char
 * and boolean, plus String, null, enum constants and class literals. The primitive records hold
 * their value directly and accept any value. The reference-based records refuse a missing value,
 * so a null constant can only be written as NullConst.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.QualifiedName;

/**
 * 컴파일 상수 값.
 */
public sealed interface ConstantValue permits ConstantValue.IntConst, ConstantValue.LongConst,
        ConstantValue.FloatConst, ConstantValue.DoubleConst, ConstantValue.CharConst, ConstantValue.BooleanConst,
        ConstantValue.StringConst, ConstantValue.NullConst, ConstantValue.EnumConst, ConstantValue.ClassConst {

    /** {@code int} 값. */
    record IntConst(int value) implements ConstantValue {
    }

    /** {@code long} 값. */
    record LongConst(long value) implements ConstantValue {
    }

    /** {@code char} 값. */
    record CharConst(char value) implements ConstantValue {
    }

    /** {@code String} 값. */
    record StringConst(String value) implements ConstantValue {
        public StringConst {
            // Only null is refused here; an empty string is a valid String constant.
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다(널 참조는 NullConst)");
            }
        }
    }

    /** {@code enum} 상수. */
    record EnumConst(QualifiedName enumType, String constantName) implements ConstantValue {
        /**
         * An enum constant is identified by its enum type's name plus the constant name, and both
         * are required. Record equality therefore treats two EnumConst values with the same pair
         * as equal.
         */
        public EnumConst {
            if (enumType == null) {
                throw new IllegalArgumentException("enumType 은 null 일 수 없다");
            }
            if (constantName == null || constantName.isEmpty()) {
                throw new IllegalArgumentException("constantName 은 비어 있을 수 없다");
            }
        }
    }

    /**
     * {@code Class} 리터럴 상수(예: 애너테이션 {@code @Flow(Foo.class)}의 요소값).
     */
    record ClassConst(TypeRef type) implements ConstantValue {
        /**
         * A class literal needs its TypeRef; any other checks on that type are left to TypeRef
         * itself.
         */
        public ClassConst {
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다");
            }
        }
    }

    /** {@code boolean} 값. */
    record BooleanConst(boolean value) implements ConstantValue {
    }

    /** 널 상수. */
    record NullConst() implements ConstantValue {
    }

    /** {@code float} 컴파일 상수. */
    record FloatConst(float value) implements ConstantValue {
    }

    /** {@code double} 컴파일 상수. */
    record DoubleConst(double value) implements ConstantValue {
    }
}
