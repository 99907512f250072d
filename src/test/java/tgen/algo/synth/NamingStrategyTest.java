/*
 * The naming rules the written test files rest on: the test class stays in the target's package as
 * <Name>Test with nested names joined, and method names are test + the capitalised, Java-safe name,
 * made unique within a class.
 */
package tgen.algo.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import tgen.domain.common.QualifiedName;

class NamingStrategyTest {

    private final NamingStrategy naming = new NamingStrategy();

    @Test
    void testClassStaysInPackageAndNestedNamesNeverShareAFile() {
        assertEquals(new QualifiedName("com.acme", List.of("CalcTest")),
                naming.testClassName(new QualifiedName("com.acme", List.of("Calc"))));
        assertEquals(new QualifiedName("", List.of("CalcTest")),
                naming.testClassName(new QualifiedName("", List.of("Calc"))));
        QualifiedName nested = naming.testClassName(new QualifiedName("a", List.of("Outer", "Inner")));
        assertEquals(new QualifiedName("a", List.of("Outer_InnerTest")), nested);
        assertNotEquals(naming.testClassName(new QualifiedName("a", List.of("Inner"))), nested);
    }

    @Test
    void methodNamesAreJavaSafeCapitalisedAndUniqueWithinAClass() {
        Set<String> used = new LinkedHashSet<>();
        assertEquals("testAdd", naming.testMethodName("add", used));
        assertEquals("testAdd_2", naming.testMethodName("add", used));
        assertEquals("testAdd_3", naming.testMethodName("add", used));
        assertEquals("testConstructor", naming.testMethodName("<init>", used));
        assertEquals("testConstructor_2", naming.testMethodName("<init>", used));
        assertEquals("test_clinit_", naming.testMethodName("<clinit>", used));
        assertEquals("test", naming.testMethodName("", used));
        // A name already taken by another rule's output is skipped, not reused.
        used.add("testSize_2");
        assertEquals("testSize", naming.testMethodName("size", used));
        assertEquals("testSize_3", naming.testMethodName("size", used));
        assertTrue(used.containsAll(List.of("testAdd", "testAdd_2", "testAdd_3", "testConstructor",
                "testConstructor_2", "test_clinit_", "test", "testSize", "testSize_3")), used.toString());
    }
}
