/*
 * Pure decisions used when choosing and printing test values. It covers simple-name rules for
 * java.lang, shadowing, the mapping from parameter usage to a default-value reason, and predicates
 * on origin and case kind. Nothing is stored, every method is static, and every method rejects a
 * null argument with IllegalArgumentException.
 */
package tgen.domain.plan;

import tgen.domain.branch.ParameterUsageKind;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.QualifiedName;

/** 값 선정·표시 순수 규칙. 무상태 유틸. */
public final class ValueSelectionRules {

    /** 기본값이 채워진 사유. */
    public enum DefaultReason {
        NOT_USED_IN_CONTROL, USED_BUT_UNRESOLVED, NOT_ANALYZED, RESOLVED
    }

    private ValueSelectionRules() {
    }

    /** 단순 이름 허용 — 원시형 또는 java.lang 타입만. */
    public static boolean simpleNameAllowed(final TypeRef type) {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        // Only primitives and class references whose package is java.lang pass; any other TypeRef
        // kind returns false. Example: java.lang.String gives true and java.util.List gives false.
        if (type instanceof PrimitiveTypeRef) {
            return true;
        }
        if (type instanceof ClassTypeRef c) {
            // This is exact string equality, so a package nested under java.lang does not count.
            return "java.lang".equals(c.name().packageName());
        }
        return false;
    }

    /** java.lang 섀도잉 판정 — 원시형은 해당 없음, java.lang 클래스이고 targetSimpleName 이 참일 때만. */
    public static boolean javaLangShadowed(final TypeRef javaLangType, final boolean targetSimpleName) {
        if (javaLangType == null) {
            throw new IllegalArgumentException("javaLangType 은 null 일 수 없다");
        }
        // Reuses simpleNameAllowed and then excludes primitives, which leaves only java.lang class
        // types. Example: String with the flag true gives true, int with the flag true gives
        // false, and java.util.List gives false whatever the flag.
        return simpleNameAllowed(javaLangType) && !(javaLangType instanceof PrimitiveTypeRef) && targetSimpleName;
    }

    /** 매개변수 사용 종류 → 기본값 사유 매핑. */
    public static DefaultReason defaultReasonFor(final ParameterUsageKind usage) {
        if (usage == null) {
            throw new IllegalArgumentException("usage 는 null 일 수 없다");
        }
        // The switch expression has no default branch, so a new ParameterUsageKind constant stops
        // this from compiling until it is mapped. Three usages collapse into NOT_USED_IN_CONTROL.
        return switch (usage) {
            case NOT_IN_CONTROL, PASSED_ON, ITERATED -> DefaultReason.NOT_USED_IN_CONTROL;
            case IN_CONTROL_UNRESOLVED -> DefaultReason.USED_BUT_UNRESOLVED;
            case UNKNOWN -> DefaultReason.NOT_ANALYZED;
            case IN_CONTROL_RESOLVED -> DefaultReason.RESOLVED;
        };
    }

    /** fallback 판정 — FALLBACK 출처만 주석이 필요하다. */
    public static boolean needsFallbackComment(final ValueOrigin origin) {
        if (origin == null) {
            throw new IllegalArgumentException("origin 은 null 일 수 없다");
        }
        return origin == ValueOrigin.FALLBACK;
    }

    /** 자리표시자 종류인지 판정. */
    public static boolean isPlaceholderKind(final CaseKind kind) {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        return kind == CaseKind.PLACEHOLDER;
    }

    /** java.lang 패키지 여부. */
    public static boolean isJavaLang(final QualifiedName name) {
        if (name == null) {
            throw new IllegalArgumentException("name 은 null 일 수 없다");
        }
        // Same exact package comparison that simpleNameAllowed makes, but applied to a bare
        // qualified name.
        return "java.lang".equals(name.packageName());
    }
}
