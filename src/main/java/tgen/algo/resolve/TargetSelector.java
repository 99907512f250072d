/*
 * Splits the project's source types into target types and type-level exclusions, then splits the
 * methods of each target type into target methods and method-level exclusions, following the
 * SelectionOptions switches and the BodyShapeProbe answers. Order follows sourceTypes() and then
 * declaration order; every excluded item gets exactly one record with a SCOPE_* reason.
 */
package tgen.algo.resolve;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.Modifiers;
import tgen.domain.code.NestingKind;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.Visibility;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Tri;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;

/**
 * S8 대상 선정기. 상태가 없으므로 한 인스턴스를 여러 실행이 함께 써도 된다.
 *
 * <p>타입: 로컬/익명 → {@code SCOPE_ANONYMOUS_OR_LOCAL}, 설정 제외 목록 → {@code SCOPE_EXCLUDED_BY_CONFIG},
 * 그 밖은 대상. 대상 타입의 메서드마다 첫 번째로 맞는 규칙 하나로 제외하고, 맞는 규칙이 없으면 대상이다.
 * 0건 경보({@code IN_ZERO_TARGETS})는 단계가 붙이며 여기서는 내지 않는다.</p>
 */
public final class TargetSelector {

    /**
     * 대상을 고른다.
     *
     * @param project 프로젝트 모델(소스 타입)
     * @param options 선정 스위치
     * @param probe body 모양 질문 — UNKNOWN 이면 메서드를 남긴다
     * @return 대상·제외 기록(진단 없음)
     */
    public Selection select(ProjectModel project, SelectionOptions options, BodyShapeProbe probe) {
        List<QualifiedName> targetTypes = new ArrayList<>();
        List<MethodRef> targetMethods = new ArrayList<>();
        List<ExclusionRecord> exclusions = new ArrayList<>();

        for (TypeModel type : project.sourceTypes().values()) {
            String typeName = type.name().sourceName();
            ReasonCode typeReason = null;
            if (type.nesting() == NestingKind.LOCAL || type.nesting() == NestingKind.ANONYMOUS) {
                typeReason = ReasonCodes.SCOPE_ANONYMOUS_OR_LOCAL;
            } else if (options.excludedTypeSourceNames().contains(typeName)) {
                typeReason = ReasonCodes.SCOPE_EXCLUDED_BY_CONFIG;
            }
            if (typeReason != null) {
                exclusions.add(new ExclusionRecord(ExclusionLevel.TYPE, typeName, typeReason, ""));
                continue;
            }
            targetTypes.add(type.name());
            // 메소드 수준 id·exclusion 을 끄면 타입만 싣는다.
            if (!options.signatureLevelMethods()) {
                continue;
            }
            for (MethodModel m : type.methods()) {
                ReasonCode reason = methodReason(m, options, probe);
                if (reason == null) {
                    targetMethods.add(m.ref());
                } else {
                    MethodRef r = m.ref();
                    exclusions.add(new ExclusionRecord(ExclusionLevel.METHOD,
                            typeName + "#" + r.name() + r.erasedDescriptor(), reason, ""));
                }
            }
        }
        return new Selection(targetTypes, targetMethods, exclusions, List.<Diagnostic>of());
    }

    /** 메서드를 제외할 첫 사유, 대상이면 null. */
    private static ReasonCode methodReason(MethodModel m, SelectionOptions options, BodyShapeProbe probe) {
        Modifiers mods = m.modifiers();
        if (m.kind() == MethodKind.STATIC_INIT || m.kind() == MethodKind.INSTANCE_INIT) {
            return ReasonCodes.SCOPE_INITIALIZER;
        }
        if (mods.isAbstract()) return ReasonCodes.SCOPE_ABSTRACT;
        if (mods.isNative()) return ReasonCodes.SCOPE_NATIVE;
        // 인터페이스의 본문 없는 메서드 등 — abstract 표시 없이 본문이 없다.
        if (!m.hasBody()) return ReasonCodes.SCOPE_NO_EXECUTABLE_BODY;
        if (m.kind() == MethodKind.CONSTRUCTOR) {
            return options.constructorTests() ? null : ReasonCodes.SCOPE_CONSTRUCTOR;
        }
        if (mods.visibility() == Visibility.PRIVATE && !options.privateReflection()) {
            return ReasonCodes.SCOPE_PRIVATE;
        }
        if (options.excludeMain() && isMain(m)) return ReasonCodes.SCOPE_MAIN;
        if (options.excludeAccessors() && probe.isSimpleAccessor(m.ref()) == Tri.YES) {
            return ReasonCodes.SCOPE_ACCESSOR;
        }
        return null;
    }

    /** {@code public static void main(String[])} 인지. */
    private static boolean isMain(MethodModel m) {
        if (!"main".equals(m.ref().name())) return false;
        Modifiers mods = m.modifiers();
        if (mods.visibility() != Visibility.PUBLIC || !mods.isStatic()) return false;
        if (!(m.returnType() instanceof PrimitiveTypeRef p) || p.kind() != PrimitiveKind.VOID) return false;
        if (m.parameters().size() != 1) return false;
        if (!(m.parameters().get(0).type() instanceof ArrayTypeRef a)) return false;
        String c = a.component().asWritten();
        return c.equals("String") || c.equals("java.lang.String");
    }
}
