/*
 * Value rendering rules the written tests rest on: wrapper defaults, two-dimensional arrays, a
 * parameter named like the receiver, characters the output charset cannot hold, and infinite or NaN
 * comparands.
 */
package tgen.algo.codegen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.domain.body.ConstantValue;
import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.branch.Confidence;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.JdkLevel;
import tgen.domain.framework.TargetJdk;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.AssertLevel;
import tgen.domain.plan.BranchAnalysisNote;
import tgen.domain.plan.CaseKind;
import tgen.domain.plan.ExceptionPolicy;
import tgen.domain.plan.ExpectationSpec;
import tgen.domain.plan.HarnessSpec;
import tgen.domain.plan.HarnessStyle;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.LedgerSummary;
import tgen.domain.plan.TestCase;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.plan.ValueOrigin;
import tgen.domain.plan.ValueSpec;

/**
 * Each test checks the source text the renderer writes. The first builds a plan by hand and
 * renders it directly; the second runs the whole generator on a small project in a temporary
 * folder and reads the written test.
 */
class WrittenValueRenderingTest {

    /**
     * Builds a non-generic class reference of source origin whose written name is the qualified
     * source name: cls("demo", "Painter") appears in the output as demo.Painter, as the receiver
     * assertion below shows.
     */
    private static TypeRef cls(String pkg, String simple) {
        QualifiedName n = new QualifiedName(pkg, List.of(simple));
        return new ClassTypeRef(n, List.of(), n.sourceName(), Origin.SOURCE);
    }

    /**
     * Only index, name, type and value vary between the arguments of the case; the two trailing
     * lists stay empty and every argument gets the DEFAULT value origin.
     */
    private static ArgumentSpec arg(int i, String name, TypeRef type, ValueSpec value) {
        return new ArgumentSpec(i, name, type, value, List.of(), List.of(), ValueOrigin.DEFAULT);
    }

    @Test
    void valuesRenderAsJavacAcceptsThem() {
        TypeRef painter = cls("demo", "Painter");
        // This one int[] reference is both the element type of the two-dimensional grid and the
        // type of row, so the case covers a nested array and a flat one.
        TypeRef intArr = new ArrayTypeRef(new PrimitiveTypeRef(PrimitiveKind.INT), "int[]");
        // The values TableDefaultValueProvider gives: Byte/Short wrappers hold an int constant.
        List<ArgumentSpec> args = List.of(
                arg(0, "target", cls("java.lang", "String"),
                        new ValueSpec.DefaultValue(cls("java.lang", "String"), new ConstantValue.StringConst(""))),
                arg(1, "b", cls("java.lang", "Byte"),
                        new ValueSpec.WrapperValue(cls("java.lang", "Byte"), new ConstantValue.IntConst(0))),
                arg(2, "s", cls("java.lang", "Short"),
                        new ValueSpec.WrapperValue(cls("java.lang", "Short"), new ConstantValue.IntConst(0))),
                arg(3, "grid", new ArrayTypeRef(intArr, "int[][]"), new ValueSpec.ArrayValue(intArr, List.of())),
                arg(4, "row", intArr, new ValueSpec.ArrayValue(new PrimitiveTypeRef(PrimitiveKind.INT), List.of())));
        // The display text mixes Korean with an em dash, so the MS949 check below has one
        // character the charset can hold and one it cannot.
        TestCase c = new TestCase("testAim_default", new MethodRef(new QualifiedName("demo", List.of("Painter")),
                "aim", "(Ljava/lang/String;)V", 0), CaseKind.DEFAULT, List.of(), "기본값 — 전부", Optional.empty(), args,
                new ExpectationSpec(AssertLevel.NONE, ExceptionPolicy.FAIL, Optional.empty()),
                new BranchAnalysisNote(BranchAnalysisState.NO_BRANCH, List.of()), List.of(),
                new LinkedHashMap<>(), Confidence.HIGH, Optional.empty());
        // The plan's output charset and the charset passed to render are both MS949, so the
        // escaping checked below follows from that charset.
        TestClassPlan plan = TestClassPlan.builder()
                .target(new QualifiedName("demo", List.of("Painter"))).packageName("demo").testClassName("PainterTest")
                .harness(new HarnessSpec(HarnessKind.PLAIN, HarnessStyle.NONE, Optional.empty(), List.of(), List.of(),
                        List.of(), List.of(), List.of(), List.of(), List.of(), "target"))
                .junit(JUnitVersion.JUNIT5).targetJdk(new TargetJdk(new JdkLevel(17)))
                .outputCharset(Charset.forName("MS949"))
                .receiver(new InstantiationSpec(painter, InstantiationKind.DEFAULT_CONSTRUCTOR, List.of(),
                        Optional.empty(), Optional.empty(), Optional.empty()))
                .addCase(c).ledgerSummary(new LedgerSummary(1, 0, 0, 0, 0, 0)).build();

        // content() returns the whole written test class as one string, and every assertion below
        // searches it.
        String src = new DefaultTestCodeRenderer().render(plan, Charset.forName("MS949"), "\n", "t").content();

        // The narrowing cast is needed because Byte.valueOf and Short.valueOf take a byte or
        // short, and a bare int literal 0 would not compile there.
        assertTrue(src.contains(" b = java.lang.Byte.valueOf((byte) 0);"), src);
        assertTrue(src.contains(" s = java.lang.Short.valueOf((short) 0);"), src);
        // An empty two-dimensional array gives only the outer length 0 and leaves the second
        // bracket open, which javac accepts; the flat array is simply new int[0].
        assertTrue(src.contains("int[][] grid = new int[0][];"), src);
        assertTrue(src.contains("int[] row = new int[0];"), src);
        // The receiver steps aside for the parameter named target.
        assertTrue(src.contains("demo.Painter target_ = new demo.Painter();"), src);
        // The call goes through the renamed receiver and passes the arguments in index order, so
        // target here is the String parameter and not the receiver.
        assertTrue(src.contains("target_.aim(target, b, s, grid, row);"), src);
        // MS949 holds Korean but not the em dash, which becomes a unicode escape.
        assertTrue(src.contains("기본값 \\u2014 전부"), src);
        // No raw em dash may be left anywhere in the written source, not only in the display name.
        assertFalse(src.contains("—"), src);
    }

    /**
     * This test makes a full run rather than building a plan, so the comparands come from
     * analysing the source below.
     */
    @Test
    void infiniteAndNaNComparandsAreWrittenAsConstants(@TempDir Path dir) {
        // In floating-point arithmetic 1.0 / 0 is positive infinity and 1.0f % 0 is NaN, and both
        // are constant expressions, so each branch compares against a non-finite constant.
        TestProjects.write(dir, "src/p/Calc.java", """
                package p;
                public class Calc {
                    public int f(double x) { if (x == 1.0 / 0) return 1; return 0; }
                    public int g(float y) { if (y == 1.0f % 0) return 1; return 0; }
                }""");
        // Backslashes become forward slashes so that a Windows temporary path is not read as
        // escape sequences in the properties file.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n");

        // The exit code is not checked; only the written CalcTest decides the result.
        TestProjects.run(dir, "-c", "tgen.properties");

        String test = TestProjects.read(dir, "out/p/CalcTest.java");
        // Java has no literal for infinity or NaN, so the only way to write such a value as source
        // is through the named constants on Double and Float.
        assertTrue(test.contains("double x = Double.POSITIVE_INFINITY;"), test);
        assertTrue(test.contains("float y = Float.NaN;"), test);
    }
}
