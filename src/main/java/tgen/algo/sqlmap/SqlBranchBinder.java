/*
 * Maps a SQL-side input path onto the Java parameter path it comes from, and converts SQL
 * attribute constants into values of the Java property type. rebind picks a binding from the given
 * list. For a whole-object binding, the SQL property steps are resolved against the project's type
 * models through resolveSteps, resolveProperty and typeAfter, which walk getters and fields while
 * tracking the static type. Otherwise a self-only path or a first-property name match selects a
 * binding outright. matchValue then takes the type found by rebind and turns string constants into
 * typed sample values through convert and the parse helpers. The only state held is the
 * ProjectModel given at construction.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.MethodModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.sqlmap.BindingKind;
import tgen.domain.sqlmap.ParameterBinding;

/**
 * SQL → 자바 입력 경로 재바인딩 + 상수 타입 매칭.
 *
 * <ul>
 *   <li>WHOLE_OBJECT 바인딩 + SQL {@code param1.x} →
 *       자바 경로에 getter/field 스텝(java.util.Map 파라미터면 키 스텝)을 붙여 실제 필드 경로로</li>
 *   <li>SQL 경로가 자기 자신만 가리키면 → 첫 바인딩의 자바 경로 그대로</li>
 *   <li>그 밖에는 첫 property 스텝 이름으로 바인딩을 찾고, 없으면
 *       UNRESOLVED(LINK_PARAM_UNTRACEABLE, WARN)</li>
 * </ul>
 *
 * <p>상수 매칭: 자바 프로퍼티 타입으로 SQL 상수 텍스트를 변환한다.
 */
public final class SqlBranchBinder {

    /**
     * Source of the type models used to look up getters and fields by class name; it is fixed at
     * construction.
     */
    private final ProjectModel project;

    public SqlBranchBinder(ProjectModel project) {
        // Rejecting null here lets typeModelOf call project.findType without a check of its own.
        if (project == null) {
            throw new IllegalArgumentException("project 는 null 일 수 없다");
        }
        this.project = project;
    }

    /** 재바인딩 결과 — 단일 자바 경로 + 그 경로의 정적 타입. */
    public record Bound(InputPath javaPath, Optional<TypeRef> valueType) {
    }

    /**
     * SQL 입력 경로를 자바 경로로 재바인딩한다. SQL 경로의 루트가
     * SQL 파라미터 루트가 아니면 그대로 쓴다.
     */
    public Outcome<Bound> rebind(InputPath sqlPath, List<ParameterBinding> bindings) {
        // Both arguments are required. An empty bindings list is allowed: a SQL-rooted path then
        // finds no binding and ends unresolved.
        if (sqlPath == null || bindings == null) {
            throw new IllegalArgumentException("인자는 null 일 수 없다");
        }
        // Paths whose root is not a SQL parameter root are returned unchanged with their own value
        // type, so callers may pass paths that are already Java inputs.
        if (!(sqlPath.root() instanceof PathRoot.SqlParameterRoot)) {
            // SQL 파라미터 루트가 아님 — 이미 자바 입력
            return new Outcome.Ok<>(new Bound(sqlPath, sqlPath.valueType()));
        }
        // Only the first whole-object binding counts and later ones are ignored. A whole-object
        // binding takes priority over the self-only and name-matching branches below.
        Optional<ParameterBinding> whole = bindings.stream()
            .filter(b -> b.kind() == BindingKind.WHOLE_OBJECT)
            .findFirst();
        List<PathStep> sqlSteps = sqlPath.steps();
        // Self-only means exactly one step, and that step is a SelfStep. A self step followed by
        // properties is not self-only and goes through step resolution.
        boolean selfOnly = sqlSteps.size() == 1 && sqlSteps.get(0) instanceof PathStep.SelfStep;
        if (whole.isPresent()) {
            ParameterBinding wb = whole.get();
            InputPath base = wb.javaPath();
            // An absent Java type becomes null, which makes resolveProperty keep plain
            // PropertyStep entries and leaves the value type empty.
            TypeRef baseType = wb.javaType().orElse(null);
            if (selfOnly) {
                return new Outcome.Ok<>(new Bound(base, Optional.ofNullable(baseType)));
            }
            // Example: a whole binding with Java path p of class type Foo and SQL steps [property
            // name]. If Foo has a no-arg getName, the result is p plus a GetterStep for name,
            // typed by getName's return type.
            return resolveSteps(base, baseType, sqlSteps);
        }
        // 자기 자신 참조: 첫 바인딩을 그대로
        if (selfOnly) {
            // Without a whole-object binding, a self-only path takes whichever binding comes first
            // in list order. An empty list falls through to the name match, which then also finds
            // nothing.
            Optional<ParameterBinding> single = bindings.stream().findFirst();
            if (single.isPresent()) {
                return new Outcome.Ok<>(new Bound(single.get().javaPath(), single.get().javaType()));
            }
        }
        // 첫 property 스텝 이름으로 바인딩 매칭
        String first = firstProperty(sqlSteps);
        // firstProperty returns null when no PropertyStep exists, so such a path skips matching
        // and ends unresolved.
        if (first != null) {
            for (ParameterBinding b : bindings) {
                // The binding's SQL property path must equal the first property name exactly. On a
                // hit, only the binding's own Java path and type are returned, and SQL steps after
                // the first property are not appended.
                if (b.sqlPropertyPath().equals(first)) {
                    return new Outcome.Ok<>(new Bound(b.javaPath(), b.javaType()));
                }
            }
        }
        // No binding could be tied to the path. The outcome carries a WARN diagnostic and an empty
        // list, and render shows the steps in the message.
        return new Outcome.Unresolved<>(diag(Severity.WARN, ReasonCodes.LINK_PARAM_UNTRACEABLE,
            "SQL 프로퍼티 경로를 자바 입력으로 잇지 못함: " + render(sqlSteps)), List.of());
    }

    /** 기준 경로 뒤에 SQL 프로퍼티 스텝들을 타입 추적하며 자바 스텝으로 해소해 붙인다. */
    private Outcome<Bound> resolveSteps(InputPath base, TypeRef baseType,
                                        List<PathStep> sqlSteps) {
        // Starts from a copy of the base path's steps so the binding's own path is not modified;
        // the resolved SQL steps are appended after them.
        List<PathStep> steps = new ArrayList<>(base.steps());
        TypeRef currentType = baseType;
        for (PathStep step : sqlSteps) {
            // Self steps add nothing because the base path already points at the bound object.
            if (step instanceof PathStep.SelfStep) {
                continue;
            }
            if (step instanceof PathStep.IndexStep) {
                steps.add(step);
                // After an index the element type is unknown, so every property that follows stays
                // an unresolved PropertyStep and the final value type is empty.
                currentType = null; // 요소 타입은 추적하지 않는다
                continue;
            }
            if (step instanceof PathStep.PropertyStep ps) {
                // The step kind is decided on the type before the property, and only then does
                // typeAfter advance the type. Swapping these would look the property up on its own
                // result type.
                PathStep resolved = resolveProperty(currentType, ps.property());
                steps.add(resolved);
                currentType = typeAfter(currentType, ps.property());
                continue;
            }
            // 그 밖의 스텝은 그대로
            steps.add(step);
        }
        // The new path keeps the base root, so it points into the Java parameter, and it records
        // the last tracked type as its value type.
        InputPath javaPath = new InputPath(base.root(), steps, List.of(),
            Optional.ofNullable(currentType));
        return new Outcome.Ok<>(new Bound(javaPath, Optional.ofNullable(currentType)));
    }

    /** 타입에서 프로퍼티를 getter(get/is) 또는 field 로 해소. Map 파라미터면 프로퍼티 이름이 키다. */
    private PathStep resolveProperty(TypeRef type, String property) {
        if (isMap(type)) {
            return new PathStep.MapKeyStep(new ConstantValue.StringConst(property));
        }
        // Only class types that have a model in the project can be inspected. Primitives, other
        // type kinds and null all end as a plain PropertyStep.
        Optional<TypeModel> tm = typeModelOf(type);
        if (tm.isPresent()) {
            // A no-arg getter is preferred over a field of the same name.
            Optional<MethodModel> getter = findGetter(tm.get(), property);
            if (getter.isPresent()) {
                return new PathStep.GetterStep(property, getter.get().ref());
            }
            boolean hasField = tm.get().fields().stream()
                .anyMatch(f -> f.name().equals(property));
            if (hasField) {
                return new PathStep.FieldStep(property);
            }
        }
        // 미해소: 프로퍼티 스텝 보존
        return new PathStep.PropertyStep(property);
    }

    /** 프로퍼티 해소 후 그 자리의 타입. 모르면 null. */
    private TypeRef typeAfter(TypeRef type, String property) {
        // A map key holds the map's value type (Map<String, Object> gives Object).
        if (isMap(type)) {
            List<TypeRef> args = ((ClassTypeRef) type).typeArguments();
            return args.size() == 2 ? args.get(1) : null;
        }
        // Only a getter's return type is followed. A property resolved as a field, or not resolved
        // at all, gives null, so later properties on that path stay unresolved.
        Optional<TypeModel> tm = typeModelOf(type);
        if (tm.isPresent()) {
            Optional<MethodModel> getter = findGetter(tm.get(), property);
            if (getter.isPresent()) {
                return getter.get().returnType();
            }
        }
        return null;
    }

    private static boolean isMap(TypeRef type) {
        return type instanceof ClassTypeRef c && c.name().sourceName().equals("java.util.Map");
    }

    /**
     * Returns the first parameterless method named get or is plus the capitalized property; the
     * return type is not checked. Example: property active matches getActive() or isActive(),
     * whichever comes first in the model's method order.
     */
    private Optional<MethodModel> findGetter(TypeModel type, String property) {
        String cap = capitalize(property);
        for (MethodModel m : type.methods()) {
            String n = m.ref().name();
            if ((n.equals("get" + cap) || n.equals("is" + cap))
                && m.parameters().isEmpty()) {
                return Optional.of(m);
            }
        }
        return Optional.empty();
    }

    /**
     * Maps a class type reference to its project type model by name; any other TypeRef, and null,
     * gives empty.
     */
    private Optional<TypeModel> typeModelOf(TypeRef type) {
        if (type instanceof ClassTypeRef c) {
            return project.findType(c.name());
        }
        return Optional.empty();
    }

    // ------------------------------------------------------------ 상수 매칭

    /**
     * SQL 속성 텍스트 상수를 자바 프로퍼티 타입으로 변환해 샘플 BranchValue 로 만든다.
     * 그 밖의 값은 그대로 돌려준다. 변환 실패만 UNRESOLVED.
     */
    public Outcome<BranchValue> matchValue(BranchValue value, Optional<TypeRef> targetType) {
        // targetType must be a non-null Optional; an empty Optional means the type is unknown and
        // is handled below.
        if (value == null || targetType == null) {
            throw new IllegalArgumentException("인자는 null 일 수 없다");
        }
        // Only constants are candidates for conversion; every other BranchValue passes through
        // unchanged.
        if (!(value instanceof BranchValue.ConstantBranchValue cbv)) {
            return new Outcome.Ok<>(value);
        }
        ConstantOperand op = cbv.operand();
        // Only constants taken from SQL attribute text are converted. Constants of other kinds are
        // returned as they are.
        if (op.kind() != OperandKind.SQL_ATTRIBUTE_TEXT) {
            return new Outcome.Ok<>(value);
        }
        // The operand's value must be an Ok string constant. An unresolved value or a non-string
        // constant is passed through untouched.
        if (!(op.value() instanceof Outcome.Ok<ConstantValue> ok)
            || !(ok.value() instanceof ConstantValue.StringConst sc)) {
            return new Outcome.Ok<>(value);
        }
        String text = sc.value();
        if (targetType.isEmpty()) {
            // 타입 미상: SQL 텍스트를 그대로 둔다
            return new Outcome.Ok<>(value);
        }
        TypeRef t = targetType.get();
        // Example: text " 42 " with target Integer becomes an IntConst of 42 wrapped as a
        // SampleBranchValue. Text abc with the same target gives empty and therefore a WARN
        // mismatch.
        Optional<ConstantValue> converted = convert(text, t);
        if (converted.isEmpty()) {
            return new Outcome.Unresolved<>(diag(Severity.WARN, ReasonCodes.SQL_VALUE_TYPE_MISMATCH,
                "상수 '" + text + "' 를 프로퍼티 타입으로 못 바꿈: " + typeName(t)), List.of());
        }
        return new Outcome.Ok<>(new BranchValue.SampleBranchValue(converted.get()));
    }

    /** SQL 텍스트 → 자바 타입의 값. 변환할 수 없으면 empty. */
    private Optional<ConstantValue> convert(String text, TypeRef type) {
        // The name is computed first, but primitives are dispatched on their kind; only class
        // types reach the switch on the name.
        String name = typeName(type);
        if (type instanceof PrimitiveTypeRef p) {
            return convertPrimitive(text, p.kind());
        }
        // Only the listed java.lang and java.math names are recognized. Any other class gives
        // empty and therefore an unresolved match.
        switch (name) {
            // An Object (a Map<String, Object> value) takes the text as it is, like a String.
            case "java.lang.String":
            case "java.lang.Object":
                return Optional.of(new ConstantValue.StringConst(text));
            case "java.lang.Integer":
                return parseInt(text);
            case "java.lang.Long":
                return tryLong(text);
            // Short and Byte are parsed as int and produce an IntConst, with no narrower range
            // check.
            case "java.lang.Short":
            case "java.lang.Byte":
                return parseInt(text);
            case "java.lang.Boolean":
                return parseBool(text);
            // Character needs text of exactly one char. The text is not trimmed here, so " a"
            // fails.
            case "java.lang.Character":
                return text.length() == 1
                    ? Optional.of(new ConstantValue.CharConst(text.charAt(0))) : Optional.empty();
            case "java.lang.Double":
            case "java.lang.Float":
            // These four targets are all parsed as double and yield a DoubleConst, so the text 10
            // becomes 10.0.
            case "java.math.BigDecimal":
            case "java.math.BigInteger":
                return tryDouble(text);
            default:
                return Optional.empty();
        }
    }

    /**
     * Follows the boxed-type cases for primitive kinds: SHORT and BYTE yield IntConst, and FLOAT
     * yields DoubleConst.
     */
    private Optional<ConstantValue> convertPrimitive(String text, PrimitiveKind kind) {
        return switch (kind) {
            case INT, SHORT, BYTE -> parseInt(text);
            case LONG -> tryLong(text);
            case BOOLEAN -> parseBool(text);
            case CHAR -> text.length() == 1
                ? Optional.of(new ConstantValue.CharConst(text.charAt(0))) : Optional.empty();
            case DOUBLE, FLOAT -> tryDouble(text);
            // Kinds not listed above give empty.
            default -> Optional.empty();
        };
    }

    /**
     * Whitespace is trimmed before parsing. Text with a fraction, or outside int range, throws
     * NumberFormatException and gives empty; for example 3000000000 fails here but passes tryLong.
     */
    private static Optional<ConstantValue> parseInt(String text) {
        try {
            return Optional.of(new ConstantValue.IntConst(Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    private static Optional<ConstantValue> tryLong(String text) {
        try {
            return Optional.of(new ConstantValue.LongConst(Long.parseLong(text.trim())));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    /**
     * Double.parseDouble also accepts forms such as 1e3, NaN and Infinity, so those convert
     * successfully.
     */
    private static Optional<ConstantValue> tryDouble(String text) {
        try {
            return Optional.of(new ConstantValue.DoubleConst(Double.parseDouble(text.trim())));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    /**
     * Accepts only true or false, in any letter case, after trimming; 1, 0, yes and similar give
     * empty.
     */
    private static Optional<ConstantValue> parseBool(String text) {
        String t = text.trim();
        if (t.equalsIgnoreCase("true")) {
            return Optional.of(new ConstantValue.BooleanConst(true));
        }
        if (t.equalsIgnoreCase("false")) {
            return Optional.of(new ConstantValue.BooleanConst(false));
        }
        return Optional.empty();
    }

    /**
     * For class types this returns the source form of the name, which the convert switch compares
     * against names like java.lang.String and which appears in mismatch messages. Primitives
     * render as lowercase kind names such as int.
     */
    private static String typeName(TypeRef t) {
        if (t instanceof ClassTypeRef c) {
            return c.name().sourceName();
        }
        if (t instanceof PrimitiveTypeRef p) {
            return p.kind().name().toLowerCase();
        }
        return t.toString();
    }

    // ------------------------------------------------------------ 유틸

    private static String firstProperty(List<PathStep> steps) {
        // Returns the name of the first PropertyStep, skipping any self or index steps before it;
        // null when there is none.
        for (PathStep s : steps) {
            if (s instanceof PathStep.PropertyStep ps) {
                return ps.property();
            }
        }
        return null;
    }

    /**
     * Used only for diagnostic text: properties render as .name, self as (self), every index step
     * as [0], and other step kinds are omitted.
     */
    private static String render(List<PathStep> steps) {
        StringBuilder sb = new StringBuilder();
        for (PathStep s : steps) {
            if (s instanceof PathStep.PropertyStep ps) {
                sb.append('.').append(ps.property());
            } else if (s instanceof PathStep.SelfStep) {
                sb.append("(self)");
            } else if (s instanceof PathStep.IndexStep) {
                sb.append("[0]");
            }
        }
        return sb.toString();
    }

    private static String capitalize(String s) {
        // Uppercases only the first character. An empty property leaves the prefixes alone, so
        // findGetter then matches only methods named exactly get or is.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Every diagnostic of this class is built with the same XML-origin source location and tag
     * list; only severity, reason code and message vary.
     */
    private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
        return new Diagnostic(sev, code, msg, new SourceLocation("", 0, 0, Origin.XML),
            "", List.of("R4-3"));
    }
}
