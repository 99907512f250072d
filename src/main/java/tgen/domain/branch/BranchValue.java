/*
 * Closed set of values an input needs in order to enter one arm. BranchValueRules picks among
 * constant, default, neighbour, intentional-null, sample, empty, single-element, instanceof and
 * absent-key values by operator. The expression form is built elsewhere. Records that carry
 * data refuse null in their constructors.
 */
package tgen.domain.branch;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.TypeRef;

/**
 * 분기의 한 arm 에 들어가기 위해 입력에 필요한 값의 기대치.
 */
public sealed interface BranchValue permits
        BranchValue.ConstantBranchValue,
        BranchValue.DefaultBranchValue,
        BranchValue.NeighborBranchValue,
        BranchValue.ExpressionBranchValue,
        BranchValue.EmptyBranchValue,
        BranchValue.SingleElementBranchValue,
        BranchValue.SampleBranchValue,
        BranchValue.InstanceOfBranchValue,
        BranchValue.AbsentKeyBranchValue,
        BranchValue.IntentionalNullBranchValue {

    record ConstantBranchValue(ConstantOperand operand) implements BranchValue {
        public ConstantBranchValue {
            if (operand == null) {
                throw new IllegalArgumentException("operand 는 null 일 수 없다");
            }
        }
    }

    /**
     * Records with no components are equal to every other instance of the same record, so they
     * carry meaning only through their type.
     */
    record DefaultBranchValue() implements BranchValue {
    }

    /**
     * Neighbour and sample both wrap a ConstantValue. They differ only in record type, so code
     * that tells them apart must match on the record, not the value.
     */
    record NeighborBranchValue(ConstantValue value) implements BranchValue {
        public NeighborBranchValue {
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    record ExpressionBranchValue(String text) implements BranchValue {
        public ExpressionBranchValue {
            // Both null and the zero-length string are refused. Any other string, including one of
            // only spaces, is accepted.
            if (text == null || text.isEmpty()) {
                throw new IllegalArgumentException("text 는 비어 있을 수 없다");
            }
        }
    }

    record EmptyBranchValue() implements BranchValue {
    }

    record SingleElementBranchValue() implements BranchValue {
    }

    record SampleBranchValue(ConstantValue value) implements BranchValue {
        public SampleBranchValue {
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /**
     * Built for the true arm of INSTANCE_OF from the comparand's optional type. When that type is
     * absent, no value is produced for that arm at all.
     */
    record InstanceOfBranchValue(TypeRef type) implements BranchValue {
        public InstanceOfBranchValue {
            if (type == null) {
                throw new IllegalArgumentException("type 은 null 일 수 없다");
            }
        }
    }

    /**
     * Serves as the false-arm value for KEY_PRESENT, whose true arm is SingleElementBranchValue.
     */
    record AbsentKeyBranchValue() implements BranchValue {
    }

    /**
     * Used for the true arm of IS_NULL and the false arm of INSTANCE_OF.
     */
    record IntentionalNullBranchValue() implements BranchValue {
    }
}
