package tgen.algo.synth;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.ValueSpec;

/** §8.4 표에 있는 타입만 기본값으로 매핑한다. 그 외는 NotFound. */
public final class TableDefaultValueProvider implements DefaultValueProvider {

    private static final QualifiedName STRING = jl("String");

    @Override
    public Outcome<ValueSpec> defaultFor(TypeRef type, ValueContext ctx) {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }
        if (type instanceof PrimitiveTypeRef p) {
            return new Outcome.Ok<>(new ValueSpec.DefaultValue(type, zero(p)));
        }
        if (type instanceof ClassTypeRef c) {
            return forClass(c);
        }
        if (type instanceof ArrayTypeRef a) {
            // 배열은 빈 배열로 채운다.
            return new Outcome.Ok<>(new ValueSpec.ArrayValue(a.component(), List.of()));
        }
        return notInTable(type);
    }

    private Outcome<ValueSpec> forClass(ClassTypeRef c) {
        QualifiedName n = c.name();
        String pkg = n.packageName();
        String simple = n.simpleNames().get(n.simpleNames().size() - 1);
        TypeRef fqcn = fqcn(n);

        if ("java.lang".equals(pkg)) {
            switch (simple) {
                case "String", "CharSequence" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.DefaultValue(ref(STRING), new ConstantValue.StringConst("")));
                }
                case "Boolean" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.BooleanConst(false)));
                }
                case "Byte", "Short", "Integer" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.IntConst(0)));
                }
                case "Long" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.LongConst(0L)));
                }
                case "Float" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.FloatConst(0.0f)));
                }
                case "Double" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.DoubleConst(0.0)));
                }
                case "Character" -> {
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn, new ConstantValue.CharConst('\u0000')));
                }
                case "Number" -> {
                    // Number 는 Integer 0 으로 대체한다.
                    return new Outcome.Ok<>(
                            new ValueSpec.WrapperValue(fqcn(jl("Integer")),
                                    new ConstantValue.IntConst(0)));
                }
                case "Object" -> {
                    return new Outcome.Ok<>(
                            newInstance(fqcn, InstantiationKind.DEFAULT_CONSTRUCTOR, List.of()));
                }
                case "StringBuffer", "StringBuilder" -> {
                    return new Outcome.Ok<>(
                            newInstance(fqcn, InstantiationKind.DEFAULT_CONSTRUCTOR, List.of()));
                }
                case "Class" -> {
                    // Object 클래스 리터럴로 대체한다.
                    return new Outcome.Ok<>(
                            new ValueSpec.ClassLiteralValue(fqcn(jl("Object"))));
                }
                default -> { /* fallthrough: not in table */ }
            }
        }

        if ("java.math".equals(pkg) && ("BigDecimal".equals(simple) || "BigInteger".equals(simple))) {
            ValueSpec arg = new ValueSpec.LiteralValue(new ConstantValue.StringConst("0"),
                    ref(STRING));
            return new Outcome.Ok<>(
                    newInstance(fqcn, InstantiationKind.CONSTRUCTOR_WITH_ARGS, List.of(arg)));
        }

        if (("java.util".equals(pkg) && "Date".equals(simple))
                || ("java.sql".equals(pkg)
                && ("Date".equals(simple) || "Time".equals(simple) || "Timestamp".equals(simple)))) {
            ValueSpec arg = new ValueSpec.LiteralValue(new ConstantValue.LongConst(0L),
                    new PrimitiveTypeRef(PrimitiveKind.LONG));
            return new Outcome.Ok<>(
                    newInstance(fqcn, InstantiationKind.CONSTRUCTOR_WITH_ARGS, List.of(arg)));
        }

        return notInTable(c);
    }

    private static ValueSpec newInstance(TypeRef type, InstantiationKind kind,
                                         List<ValueSpec> args) {
        return new ValueSpec.NewInstanceValue(new InstantiationSpec(
                type, kind, args,
                Optional.empty(), Optional.empty(), Optional.empty()));
    }

    private static Outcome<ValueSpec> notInTable(TypeRef type) {
        return new Outcome.NotFound<>("§8.4 표에 없는 타입: " + type.asWritten(),
                List.of("§8.4"));
    }

    private static ConstantValue zero(PrimitiveTypeRef p) {
        return switch (p.kind()) {
            case BOOLEAN -> new ConstantValue.BooleanConst(false);
            case BYTE, SHORT, INT -> new ConstantValue.IntConst(0);
            case LONG -> new ConstantValue.LongConst(0L);
            case CHAR -> new ConstantValue.CharConst('\u0000');
            case FLOAT -> new ConstantValue.FloatConst(0.0f);
            case DOUBLE -> new ConstantValue.DoubleConst(0.0);
            case VOID -> throw new IllegalArgumentException("void 는 값 타입이 될 수 없다");
        };
    }

    private static QualifiedName jl(String simple) {
        return new QualifiedName("java.lang", List.of(simple));
    }

    private static TypeRef fqcn(QualifiedName n) {
        return new ClassTypeRef(n, List.of(), n.sourceName(), Origin.SOURCE);
    }

    private static TypeRef ref(QualifiedName n) {
        return fqcn(n);
    }
}
