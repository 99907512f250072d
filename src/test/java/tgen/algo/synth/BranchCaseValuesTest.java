/*
 * Each branch case gets a test whose input enters that branch: the off-boundary side of an
 * ordering gets the constant's neighbour, empty and one-element values are built from the type's
 * empty default, and a switch label's test is named after its equality.
 */
package tgen.algo.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.algo.resolve.HierarchyService;
import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.BranchValueRules;
import tgen.domain.branch.BranchValueRules.ArmValues;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ModelFidelity;
import tgen.domain.code.Modifiers;
import tgen.domain.code.NestingKind;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.SimpleProjectModel;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.code.Visibility;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.CaseKind;
import tgen.domain.plan.SetupStep;
import tgen.domain.plan.ValueSpec;
import tgen.infra.bytecode.AsmClassFileReader;
import tgen.infra.classpath.LazyClasspathIndex;

/**
 * The first three tests run the whole generator on small projects and check the written test and
 * the report. The rest call BranchValueRules, CaseNamer and ArgumentBuilder directly with inputs
 * built by hand.
 */
class BranchCaseValuesTest {

    /**
     * M is the method demo.Calc#m at index 0, shared by every hand-built path and case. The method
     * model built from it takes its parameters from the types handed to the helpers.
     */
    private static final MethodRef M = new MethodRef(new QualifiedName("demo", List.of("Calc")), "m", "()", 0);
    /**
     * P0 names parameter 0 of M itself through a single SelfStep; every atom and named case uses
     * it as the subject.
     */
    private static final InputPath P0 = new InputPath(new PathRoot.ParameterRoot(M, 0),
            List.of(new PathStep.SelfStep()), List.of(), Optional.empty());
    /**
     * PUB is a public modifier set with every flag false. The builders below reuse it together
     * with LOC for each hand-built type and method.
     */
    private static final Modifiers PUB = new Modifiers(Visibility.PUBLIC, false, false, false, false, false, false, false);
    private static final SourceLocation LOC = new SourceLocation("demo/Calc.java", 1, 1, Origin.SOURCE);

    /**
     * Each expected fragment enters one branch. x > 0 needs 1 and x < 0 needs -1. greet's
     * non-null, non-empty side needs "a". sum and count need one element, giving {0} and a list
     * filled with one "". grade's case 3 names its test after the equality.
     */
    @Test
    void writtenTestsCarryTheValuesThatEnterEachBranch(@TempDir Path dir) {
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
        TestProjects.write(dir, "src/demo/Calc.java", """
                package demo;
                public class Calc {
                    public static int sign(int x) {
                        if (x > 0) { return 1; } else if (x < 0) { return -1; }
                        return 0;
                    }
                    public String grade(int level) {
                        switch (level) { case 3: return "A"; default: return "F"; }
                    }
                    public String greet(String name) {
                        if (name == null || name.isEmpty()) { return "Hello, stranger"; }
                        return "Hello, " + name;
                    }
                    public int sum(int[] xs) { int s = 0; for (int x : xs) { s += x; } return s; }
                    public int count(java.util.List<String> ys) { return ys.isEmpty() ? 0 : ys.size(); }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        String test = TestProjects.read(dir, "out/demo/CalcTest.java");
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // The failure message carries the written test as well as the run output, so a failing run
        // shows what was generated.
        assertEquals(0, run.code(), run.all() + test);
        for (String s : List.of("int x = 1;", "int x = -1;", "String name = \"a\";", "int[] xs = new int[]{0};",
                "ys.add(\"\");", " testGrade_val_eq_3()")) {
            assertTrue(test.contains(s), s + "\n" + test);
        }
        // No argument may be demoted for want of a non-null value.
        assertFalse(test.contains("SYN-NONNULL-UNAVAILABLE"), test);
        // The report must show a zero count and a conservation line that holds.
        assertTrue(report.contains("자리표시 0") && report.contains("보존식: 성립"), report);
    }

    @Test
    void aOneGetterPathFitsADepthLimitOfOne(@TempDir Path dir) {
        // branch.path.maxDepth=1 limits an input path to one step below its root.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\nbranch.path.maxDepth=1\n");
        TestProjects.write(dir, "src/demo/Person.java", """
                package demo;
                public class Person {
                    private int age;
                    public int getAge() { return age; }
                    public void setAge(int age) { this.age = age; }
                    public static int old(Person p) { return p.getAge() > 3 ? 1 : 0; }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        String test = TestProjects.read(dir, "out/demo/PersonTest.java");
        // p.getAge() > 3 reads through one getter, so its path fits depth 1. Both sides get a
        // value through the matching setter: 4 enters the true side and 3 the false side.
        assertTrue(test.contains("p.setAge(4);") && test.contains("p.setAge(3);"), run.all() + test);
    }

    @Test
    void aLocalOrParameterChangedAfterItsEntryValueGetsNoValueForIt(@TempDir Path dir) {
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
        // Each method changes the value it read before the condition: n++ adds one to getAge(), m
        // = 1 inside the call overwrites m, and k++ in the first if changes k before k == 7 is
        // tested.
        TestProjects.write(dir, "src/demo/Person.java", """
                package demo;
                public class Person {
                    private int age;
                    public int getAge() { return age; }
                    public void setAge(int age) { this.age = age; }
                    public static int grown(Person p) { int n = p.getAge(); n++; return n == 3 ? 1 : 0; }
                    public static int told(Person p) { int m = p.getAge(); String.valueOf(m = 1); return m == 5 ? 1 : 0; }
                    public static int stepped(int k) { if (k++ > 2) { return 1; } return k == 7 ? 1 : 0; }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        // Each entry value would miss its branch: the condition reads the changed value.
        String test = TestProjects.read(dir, "out/demo/PersonTest.java");
        // Age 3 would give n == 4 at the check, age 5 is overwritten by 1, and k = 7 already
        // passes 7 > 2 and returns before reaching k == 7.
        for (String s : List.of("p.setAge(3);", "p.setAge(5);", "int k = 7;")) {
            assertFalse(test.contains(s), s + "\n" + run.all() + test);
        }
    }

    @Test
    void comparisonsPutTheConstantsNeighbourOnTheOtherSide() {
        // assertArms lists the operator, the negation, the bound, then the true-side and
        // false-side values. For x > 0 the true side takes the neighbour 1 and the false side the
        // bound 0; for x >= 0 the bound enters the true side and -1 the false side.
        assertArms(CompareOp.GT, false, 0, neighbour(1), constant(0));
        assertArms(CompareOp.GE, false, 0, constant(0), neighbour(-1));
        assertArms(CompareOp.LT, false, 0, neighbour(-1), constant(0));
        assertArms(CompareOp.LE, false, 0, constant(0), neighbour(1));
        // Negating x > 0 swaps the arms: the true side of !(x > 0) takes 0 and its false side
        // takes 1.
        assertArms(CompareOp.GT, true, 0, constant(0), neighbour(1));
        // The unequal side of x == 0 is not the default 0, which would enter the equal side.
        assertArms(CompareOp.EQ, false, 0, constant(0), neighbour(1));
        // For x != 0 the arms mirror those of x == 0: 1 on the true side and 0 on the false side.
        assertArms(CompareOp.NE, false, 0, neighbour(1), constant(0));
        // No neighbour past the type's limit or for a constant of unknown value: that side stays empty.
        assertArms(CompareOp.GT, false, Integer.MAX_VALUE, Optional.empty(), constant(Integer.MAX_VALUE));
        assertArms(CompareOp.GE, false, Integer.MIN_VALUE, constant(Integer.MIN_VALUE), Optional.empty());
        // The neighbour rule steps chars too: the true side of x > 'a' takes 'b'.
        assertEquals(Optional.of(new BranchValue.NeighborBranchValue(new ConstantValue.CharConst('b'))),
                BranchValueRules.valuesFor(atom(CompareOp.GT, false, new Outcome.Ok<>(new ConstantValue.CharConst('a'))))
                        .whenTrue());
        // An Unresolved outcome marks a constant whose value is not known; for x < such a
        // constant, valuesFor gives no true-side value.
        Outcome<ConstantValue> unknown = new Outcome.Unresolved<>(new Diagnostic(Severity.INFO,
                tgen.domain.common.ReasonCodes.CONST_VALUE_SET, "?", new SourceLocation("", 0, 0, Origin.SOURCE),
                "", List.of()), List.of());
        assertEquals(Optional.empty(), BranchValueRules.valuesFor(atom(CompareOp.LT, false, unknown)).whenTrue());
    }

    /**
     * The first part passes String, int[] and List<String> as three parameters of M. The second
     * part builds a bean whose properties are reached through setters.
     */
    @Test
    void emptyAndOneElementValuesComeFromTheTypesEmptyDefault(@TempDir Path dir) {
        TypeRef string = cls("java.lang", "String");
        TypeRef ints = new ArrayTypeRef(new PrimitiveTypeRef(PrimitiveKind.INT), "int[]");
        TypeRef list = new ClassTypeRef(new QualifiedName("java.util", List.of("List")), List.of(string),
                "List<String>", Origin.SOURCE);
        TypeRef map = cls("java.util", "Map");
        // With one element, String gets "a" and int[] gets a single default 0. List<String> starts
        // as an empty collection, and its setup adds one default "".
        List<ArgumentSpec> one = build(dir, new BranchValue.SingleElementBranchValue(), string, ints, list).arguments();
        assertEquals(new ValueSpec.LiteralValue(new ConstantValue.StringConst("a"), string), one.get(0).value());
        assertEquals(List.of(new ValueSpec.DefaultValue(new PrimitiveTypeRef(PrimitiveKind.INT),
                new ConstantValue.IntConst(0))), ((ValueSpec.ArrayValue) one.get(1).value()).elements());
        assertEquals(List.of(), ((ValueSpec.CollectionValue) one.get(2).value()).elements());
        assertEquals(List.of(new SetupStep.CollectionAddStep(new ValueSpec.DefaultValue(string,
                new ConstantValue.StringConst("")))), one.get(2).setup());

        // For the empty value, String gets "", the array has no elements and the list has no setup
        // steps, and nothing is demoted.
        BuiltArguments empty = build(dir, new BranchValue.EmptyBranchValue(), string, ints, list);
        assertFalse(empty.degraded(), empty.reasons().toString());
        assertEquals(new ValueSpec.DefaultValue(string, new ConstantValue.StringConst("")),
                empty.arguments().get(0).value());
        assertEquals(List.of(), ((ValueSpec.ArrayValue) empty.arguments().get(1).value()).elements());
        assertEquals(List.of(), empty.arguments().get(2).setup());
        // A type whose default is not an empty string, array or collection still demotes the case.
        BuiltArguments other = build(dir, new BranchValue.SingleElementBranchValue(), map);
        assertTrue(other.degraded());
        assertEquals("SYN-NONNULL-UNAVAILABLE", other.reasons().get(0).reason().code());

        // A bean property gets the same values as a parameter: setIds a one-element list, setName "a".
        QualifiedName q = new QualifiedName("demo", List.of("Query"));
        TypeRef longs = new ClassTypeRef(new QualifiedName("java.util", List.of("List")), List.of(cls("java.lang", "Long")),
                "List<Long>", Origin.SOURCE);
        // Query declares setIds(List<Long>) and setName(String), each taking one parameter, so a
        // PropertyStep on ids or name can be served by a setter.
        SimpleProjectModel project = SimpleProjectModel.builder().addType(TypeModel.builder().name(q).kind(TypeKind.CLASS)
                .modifiers(PUB).nesting(NestingKind.TOP_LEVEL).origin(Origin.SOURCE).location(LOC)
                .fidelity(ModelFidelity.FULL).addMethod(method(new MethodRef(q, "setIds", "(List)", 0), longs))
                .addMethod(method(new MethodRef(q, "setName", "(String)", 1), string)).build()).build();
        Map<String, RequiredAssignment> props = new LinkedHashMap<>();
        // Each path starts at parameter 0 with one PropertyStep and carries its declared type:
        // longs for ids, string for name.
        for (String p : List.of("ids", "name")) {
            props.put(p, new RequiredAssignment(new InputPath(new PathRoot.ParameterRoot(M, 0), List.of(
                    new PathStep.PropertyStep(p)), List.of(), Optional.of(p.equals("ids") ? longs : string)),
                    new BranchValue.SingleElementBranchValue(), AssignmentRole.SUBJECT));
        }
        // The Query parameter gets one setter call per property, in the order of the props map, so
        // ids comes before name.
        List<SetupStep> set = build(dir, project, props, cls("demo", "Query")).arguments().get(0).setup();
        // The ids setter receives a collection with exactly one element.
        assertEquals(1, ((ValueSpec.CollectionValue) ((SetupStep.SetterCallStep) set.get(0)).value()).elements().size());
        assertEquals(new ValueSpec.LiteralValue(new ConstantValue.StringConst("a"), string),
                ((SetupStep.SetterCallStep) set.get(1)).value());
    }

    @Test
    void aSwitchLabelIsNamedAfterItsEqualityAndAFalseArmAfterTheNegation() {
        // eq3 is x == 3 on P0, and the same atom and value are used for all three arms.
        AtomicCondition eq3 = atom(CompareOp.EQ, false, new Outcome.Ok<>(new ConstantValue.IntConst(3)));
        // The switch label and the true arm are both named after the equality; only the false arm
        // flips it to ne.
        assertEquals("testGrade_val_eq_3", name(CaseArm.SWITCH_LABEL, eq3, constant(3).orElseThrow()));
        assertEquals("testGrade_val_ne_3", name(CaseArm.FALSE, eq3, constant(3).orElseThrow()));
        assertEquals("testGrade_val_eq_3", name(CaseArm.TRUE, eq3, constant(3).orElseThrow()));
    }

    // -- helpers --

    private static void assertArms(CompareOp op, boolean negated, int bound, Optional<BranchValue> whenTrue,
                                   Optional<BranchValue> whenFalse) {
        // The message names the operator, bound and negation, so a failing line among the calls
        // above can be told apart.
        ArmValues v = BranchValueRules.valuesFor(atom(op, negated, new Outcome.Ok<>(new ConstantValue.IntConst(bound))));
        assertEquals(whenTrue, v.whenTrue(), op + " " + bound + " negated=" + negated);
        assertEquals(whenFalse, v.whenFalse(), op + " " + bound + " negated=" + negated);
    }

    private static AtomicCondition atom(CompareOp op, boolean negated, Outcome<ConstantValue> value) {
        // The constant operand is always present, and negation is the last argument.
        return new AtomicCondition(P0, op, Optional.of(operand(value)), negated);
    }

    private static ConstantOperand operand(Outcome<ConstantValue> value) {
        // A source literal whose value is the given outcome; every other operand field is fixed
        // for all calls.
        return new ConstantOperand(OperandKind.LITERAL, value, ValueProvenance.SOURCE_LITERAL, Tri.UNKNOWN,
                Optional.empty(), Optional.empty(), Optional.empty(), List.of(), Tri.YES);
    }

    private static Optional<BranchValue> constant(int v) {
        // ConstantBranchValue wraps the whole operand, so an arm that takes the bound itself
        // equals this value.
        return Optional.of(new BranchValue.ConstantBranchValue(operand(new Outcome.Ok<>(new ConstantValue.IntConst(v)))));
    }

    private static Optional<BranchValue> neighbour(int v) {
        // A neighbour value carries only the stepped constant, not the operand.
        return Optional.of(new BranchValue.NeighborBranchValue(new ConstantValue.IntConst(v)));
    }

    private static String name(CaseArm arm, AtomicCondition atom, BranchValue value) {
        // The case has branch number 1 and index 0 under M. Only the arm and the atom differ
        // between calls.
        BranchCase c = new BranchCase(new BranchCaseId(new BranchId(new BranchOwner.JavaMethodOwner(M), 1), 0,
                Optional.empty()), arm, "case", Optional.of(atom), List.of(), List.of(), false, Tri.YES, false,
                new Outcome.Ok<>(List.of()));
        Map<String, RequiredAssignment> assign = new LinkedHashMap<>();
        assign.put("p0.self", new RequiredAssignment(P0, value, AssignmentRole.SUBJECT));
        // The name starts with testGrade, case index 0 and an empty set of names already used, so
        // the expected result carries no extra suffix.
        return new CaseNamer().name("testGrade", new CasePlanDraft(CaseKind.BRANCH_VALUE, assign, Optional.of(c)), 0,
                new LinkedHashSet<>());
    }

    /** Builds the arguments of {@code m(types...)} with {@code value} assigned to every parameter itself. */
    private static BuiltArguments build(Path dir, BranchValue value, TypeRef... types) {
        // Keys run p0, p1 and so on, one per parameter, each a SUBJECT assignment of the same
        // value to the parameter itself.
        Map<String, RequiredAssignment> assign = new LinkedHashMap<>();
        for (int i = 0; i < types.length; i++) {
            assign.put("p" + i, new RequiredAssignment(new InputPath(new PathRoot.ParameterRoot(M, i),
                    List.of(new PathStep.SelfStep()), List.of(), Optional.empty()), value, AssignmentRole.SUBJECT));
        }
        // An empty project: the argument types come only from the TypeRefs, with no type models
        // behind them.
        return build(dir, SimpleProjectModel.builder().build(), assign, types);
    }

    private static MethodModel method(MethodRef ref, TypeRef... types) {
        // A public void method with a body at LOC. Its parameters are named a0, a1 and so on, in
        // the order of the types.
        MethodModel.Builder mb = MethodModel.builder().ref(ref).kind(MethodKind.METHOD).modifiers(PUB)
                .returnType(new PrimitiveTypeRef(PrimitiveKind.VOID)).hasBody(true).location(LOC);
        for (int i = 0; i < types.length; i++) {
            mb.addParameter(new ParameterModel(i, "a" + i, false, types[i], false, List.of()));
        }
        return mb.build();
    }

    private static BuiltArguments build(Path dir, SimpleProjectModel project, Map<String, RequiredAssignment> assign,
                                        TypeRef... types) {
        // The config is written again on every call because TestProjects.config reads it from dir;
        // source.dirs is "." here.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=.\ntarget.jdk=17\noutput.dir=out\n");
        GeneratorConfig config = TestProjects.config(dir, "tgen.properties");
        // The classpath index is built over no entries, so only the project and the type
        // references supply types.
        LazyClasspathIndex classpath = new LazyClasspathIndex(List.of(), new AsmClassFileReader());
        DefaultValueProvider defaults = new TableDefaultValueProvider();
        InstantiationPlanner planner = new InstantiationPlanner(InstantiationStrategies.defaultChain());
        // The same defaults and planner instances are handed to both the context and
        // ArgumentBuilder. The value context gets 17, matching target.jdk in the written config.
        InstantiationContext ctx = new InstantiationContext("demo", project, classpath,
                new HierarchyService(project, classpath), config, new ValueContext(17, config), defaults, planner);
        // The draft has no branch case, so the arguments follow only from the assignments.
        return new ArgumentBuilder(defaults, planner, new SetupStepPlanner(project), new ValueSpecFactory())
                .build(method(M, types), new CasePlanDraft(CaseKind.BRANCH_VALUE, assign, Optional.empty()), ctx);
    }

    private static TypeRef cls(String pkg, String simple) {
        // The written name is pkg.simple, for example java.util.Map.
        return new ClassTypeRef(new QualifiedName(pkg, List.of(simple)), List.of(), pkg + "." + simple, Origin.SOURCE);
    }
}
