/*
 * Names the test class and its methods. The test class stays in the target's package and is named
 * <Name>Test, with a nested target's outer names joined in by '_' (a.Outer.Inner gives
 * a.Outer_InnerTest), so it never shares a file with a top-level a.InnerTest. A method name is
 * "test" + the capitalised, Java-safe method name, made unique within the class by _2, _3.
 */
package tgen.algo.synth;

import java.util.List;
import java.util.Set;

import tgen.domain.common.QualifiedName;

/** 테스트 클래스·메서드 명명 규칙. */
public final class NamingStrategy {

    /** {@code com.acme.Calc} → {@code com.acme.CalcTest}. */
    public QualifiedName testClassName(QualifiedName target) {
        if (target == null) throw new IllegalArgumentException("target 은 null 일 수 없다");
        return new QualifiedName(target.packageName(),
                List.of(String.join("_", target.simpleNames()) + "Test"));
    }

    /** {@code add} → {@code testAdd}, 두 번째면 {@code testAdd_2}; {@code <init>} → {@code testConstructor}. */
    public String testMethodName(String simpleName, Set<String> used) {
        if (simpleName == null || used == null) {
            throw new IllegalArgumentException("simpleName·used 는 null 일 수 없다");
        }
        String display = "<init>".equals(simpleName) ? "Constructor" : simpleName;
        StringBuilder sb = new StringBuilder("test");
        for (int i = 0; i < display.length(); i++) {
            char c = display.charAt(i);
            char safe = Character.isJavaIdentifierPart(c) ? c : '_';
            sb.append(i == 0 ? Character.toUpperCase(safe) : safe);
        }
        return CaseNamer.unique(sb.toString(), used);
    }
}
