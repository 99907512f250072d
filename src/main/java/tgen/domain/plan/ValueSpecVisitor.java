/*
 * Declares one callback per ValueSpec record. Each callback receives the concrete record and
 * returns R, so an implementation must handle all eleven kinds, and one that returns nothing can
 * use Void.
 */
package tgen.domain.plan;

/** {@link ValueSpec} 방문자 — 값 종류별 분기에 사용한다. */
public interface ValueSpecVisitor<R> {

    R visitLiteral(ValueSpec.LiteralValue literal);

    R visitConstantRef(ValueSpec.ConstantRefValue constantRef);

    R visitEnumConstant(ValueSpec.EnumConstantValue enumConstant);

    R visitDefault(ValueSpec.DefaultValue defaultValue);

    R visitNewInstance(ValueSpec.NewInstanceValue newInstance);

    R visitCollection(ValueSpec.CollectionValue collection);

    R visitArray(ValueSpec.ArrayValue array);

    R visitWrapper(ValueSpec.WrapperValue wrapper);

    R visitVariableRef(ValueSpec.VariableRefValue variableRef);

    R visitClassLiteral(ValueSpec.ClassLiteralValue classLiteral);

    R visitNull(ValueSpec.NullValue nullValue);
}
