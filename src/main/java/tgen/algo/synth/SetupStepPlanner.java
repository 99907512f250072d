/*
 * Builds one setup statement that places a value at an input path inside a test variable. When the
 * project model shows no way to write it, the result is an UnsettableStep carrying a WARN
 * diagnostic. plan drops SelfSteps, rejects a path with zero or several remaining steps, and then
 * dispatches on the kind of the single step. Property steps go through settableProperty, which
 * tries findSetter before hasWritableField. Both lookups resolve the parameter type through the
 * ProjectModel held in the only field.
 */
package tgen.algo.synth;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathStep;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.MethodModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.SetupStep;
import tgen.domain.plan.ValueSpec;

/**
 * 입력 경로 → 설정 문(SetupStep). 경로와 값 바인딩에서 {@link SetupStep}을 합성한다.
 *
 * <p>프로퍼티(Getter/Property)는 setter 우선→필드 대입→해소 불가. 다단 경로는 1문으로 표현 불가 → UNSETTABLE.
 * 모든 룩업은 프로젝트 사실({@link ProjectModel}의 타입모델)로만 — 없으면 UNSETTABLE.
 */
public final class SetupStepPlanner {

    private final ProjectModel project;

    public SetupStepPlanner(ProjectModel project) {
        if (project == null) {
            throw new IllegalArgumentException("project 는 null 일 수 없다");
        }
        this.project = project;
    }

    /**
     * 단일스텝 설정 문. 경로가 출발점 자신뿐이거나 다단(2+ 비-자신 step)이면 UNSETTABLE.
     * 단일 step은 프로퍼티=setter 우선→필드 대입, 필드=대입, 요소=add/put/배열 원소, 아니면 UNSETTABLE.
     *
     * @param targetVariable 테스트 내 인스턴스 변수명
     * @param paramType      setter·필드를 찾을 대상 타입(없으면 null)
     */
    public SetupStep plan(String targetVariable, InputPath path, ValueSpec value, TypeRef paramType) {
        // SelfSteps stay on the starting value, so only the remaining steps count. A path of
        // [Self, Getter name] is therefore handled as a single step.
        List<PathStep> steps = nonSelfSteps(path);
        if (steps.isEmpty()) {
            // 경로가 출발점 자신 — 설정 문이 필요 없다.
            return unsettable("경로가 출발점 자신 — 설정 문 불필요: " + targetVariable);
        }
        if (steps.size() > 1) {
            // 다단 — 1문 표현 불가. 거짓 문 대신 UNSETTABLE로 드러낸다.
            return unsettable("다단 경로는 이 레인에서 설정 문을 만들지 않는다(정직히 드러냄): " + targetVariable);
        }
        PathStep s = steps.get(0);
        if (s instanceof PathStep.GetterStep g) {
            return settableProperty(targetVariable, g.property(), value, paramType);
        }
        if (s instanceof PathStep.PropertyStep p) {
            return settableProperty(targetVariable, p.property(), value, paramType);
        }
        if (s instanceof PathStep.FieldStep f) {
            // For a FieldStep only the named field is checked; no setter is tried.
            return hasWritableField(paramType, f.field())
                    ? new SetupStep.FieldAssignStep(f.field(), value)
                    : unsettable("필드 대입 불가(" + f.field() + "): 쓸 수 있는 필드 없음");
        }
        if (s instanceof PathStep.MapKeyStep m) {
            // Map and index steps never consult the project model, so they always produce a step,
            // whatever paramType is.
            return new SetupStep.MapPutStep(keySpec(m.key()), value);
        }
        if (s instanceof PathStep.IndexStep i) {
            // An array parameter type gets an element assignment at the step's index. Any other
            // type, including null, is treated as a collection and the value is appended, so the
            // index goes unused.
            return paramType instanceof ArrayTypeRef
                    ? new SetupStep.ArrayElementStep(i.index(), value)
                    : new SetupStep.CollectionAddStep(value);
        }
        // Reached only for a PathStep kind not matched above.
        return unsettable("알 수 없는 경로 걸음: " + s.getClass().getSimpleName());
    }

    private static List<PathStep> nonSelfSteps(InputPath path) {
        return path.steps().stream().filter(s -> !(s instanceof PathStep.SelfStep)).toList();
    }

    /** 프로퍼티(단일 step) → setter 우선 → 필드 대입 → UNSETTABLE. */
    private SetupStep settableProperty(String targetVariable, String property, ValueSpec value, TypeRef paramType) {
        Optional<MethodModel> setter = findSetter(paramType, property);
        if (setter.isPresent()) {
            return new SetupStep.SetterCallStep(targetVariable, List.of(), setter.get().ref(), value);
        }
        if (hasWritableField(paramType, property)) {
            return new SetupStep.FieldAssignStep(property, value);
        }
        return unsettable("'" + property + "' 설정 불가: setter·쓸 수 있는 필드 없음(소스에서 확인 안 됨)");
    }

    /**
     * The setter name is "set" followed by the property with its first letter upper-cased, so
     * "name" looks for setName. It must be public and take exactly one parameter, and the first
     * match in the type's method order wins. The parameter's type is not compared with the value.
     */
    private Optional<MethodModel> findSetter(TypeRef paramType, String property) {
        TypeModel tm = typeModelOf(paramType);
        if (tm == null) return Optional.empty();
        String setterName = "set" + capitalize(property);
        for (MethodModel m : tm.methods()) {
            if (m.ref().name().equals(setterName) && m.parameters().size() == 1
                    && m.modifiers().visibility() == Visibility.PUBLIC) {
                return Optional.of(m);
            }
        }
        return Optional.empty();
    }

    private boolean hasWritableField(TypeRef paramType, String field) {
        TypeModel tm = typeModelOf(paramType);
        if (tm == null) return false;
        // A field qualifies only if it is declared in the resolved type model under the exact name
        // and is public and not final.
        return tm.fields().stream().anyMatch(f ->
                f.name().equals(field) && !f.modifiers().isFinal()
                        && f.modifiers().visibility() == Visibility.PUBLIC);
    }

    private TypeModel typeModelOf(TypeRef type) {
        // Arrays, primitives, null and class names the project does not know all yield null.
        // Callers read that as "no setter, no field", so property and field steps end in
        // UNSETTABLE.
        if (type instanceof ClassTypeRef c) {
            return project.findType(c.name()).orElse(null);
        }
        return null;
    }

    /** Map 키 ConstantValue → ValueSpec(키 타입은 값 종류에서 유도, 그 밖은 Object). */
    private static ValueSpec keySpec(ConstantValue key) {
        // String keys get java.lang.String, int and long keys get the primitive types, and every
        // other constant kind falls back to java.lang.Object. For example, an IntConst key becomes
        // a literal of type int.
        TypeRef t = key instanceof ConstantValue.StringConst
                ? new ClassTypeRef(new QualifiedName("java.lang", List.of("String")),
                        List.of(), "java.lang.String", Origin.SOURCE)
                : key instanceof ConstantValue.IntConst
                ? new PrimitiveTypeRef(PrimitiveKind.INT)
                : key instanceof ConstantValue.LongConst
                ? new PrimitiveTypeRef(PrimitiveKind.LONG)
                : new ClassTypeRef(new QualifiedName("java.lang", List.of("Object")),
                        List.of(), "java.lang.Object", Origin.SOURCE);
        return new ValueSpec.LiteralValue(key, t);
    }

    private static SetupStep unsettable(String desc) {
        // The step and its diagnostic carry the same description text.
        Diagnostic why = new Diagnostic(
                Severity.WARN, ReasonCodes.SYN_PROPERTY_UNSETTABLE,
                desc, null, "(setup)", List.of("R4-1"));
        return new SetupStep.UnsettableStep(desc, why);
    }

    private static String capitalize(String s) {
        // Empty input is returned as is, which keeps charAt(0) from throwing.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
