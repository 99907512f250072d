/*
 * The selection rules of TargetSelector: which types and methods become targets and which SCOPE
 * reason each exclusion gets, under the default options and with every switch and the probe on.
 * Types come from real sources through JavaParserSourceParser; the local type and the initializer,
 * which only class files give, are built by hand. ParsedBodyShapeProbe's answers come from
 * bodies parsed the same way.
 */
package tgen.algo.resolve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tgen.domain.body.MethodBody;
import tgen.domain.code.CharsetEvidence;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ModelFidelity;
import tgen.domain.code.Modifiers;
import tgen.domain.code.NestingKind;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SimpleProjectModel;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.Visibility;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.framework.SourceLevel;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;
import tgen.infra.source.JavaParserSourceParser;
import tgen.spi.DecodedText;
import tgen.spi.ParseDepth;
import tgen.spi.ParsedUnit;
import tgen.spi.SourceFile;

/**
 * The tests call TargetSelector.select directly on a ProjectModel built from the texts below. They
 * compare the target types, the target methods in order, and the exclusion map produced by
 * reasons.
 */
class TargetSelectorRulesTest {

    /**
     * Box has one method of each shape the rules sort: a constructor, a getter, a private method,
     * a native method, a static main and a public method with a body.
     */
    private static final String BOX = """
            package p;
            public class Box {
                private int v;
                public Box(int v) { this.v = v; }
                public int getV() { return v; }
                private int hidden() { return v; }
                public native int fast();
                public static void main(String[] args) { }
                public int work(int a) { return a > v ? a : v; }
            }
            """;
    /**
     * area and side both lack a body, yet area gets NO-EXECUTABLE-BODY while side, declared
     * abstract in so many words, gets ABSTRACT. The default method twice stays a target.
     */
    private static final String SHAPE = """
            package p;
            public interface Shape {
                double area();
                abstract double side();
                default double twice() { return area() * 2; }
            }
            """;
    /**
     * Only ParsedBodyShapeProbe sees Acc. Its bodies set plain getters and setters of its own
     * fields apart from methods that touch a field but do something more.
     */
    private static final String ACC = """
            package p;
            public class Acc {
                private int v;
                private int w;
                public Acc() { this.v = 1; }
                public Acc(int a) { if (a > 0) { v = a; } }
                public int getV() { return v; }
                public int getW() { return this.w; }
                public void setV(int v) { this.v = v; }
                public void setW(int x) { w = x; }
                public int plus() { return v + 1; }
                public int echo(int a) { return a; }
                public void reset() { v = 0; }
                public int max() { return Integer.MAX_VALUE; }
                public void both(int x) { v = x; w = x; }
            }
            """;
    /**
     * Skipped has one trivial method, so the exclude list can remove it as a whole type.
     */
    private static final String SKIPPED = """
            package p;
            public class Skipped { public int one() { return 1; } }
            """;

    @Test
    void defaultsExcludeByShapeAndKeepPublicMethods() {
        // project(true) adds Shape, the hand-built Init and the local type to Box and Skipped.
        ProjectModel project = project(true);
        // BodyShapeProbe.none() gives no body answers, so getV stays a target under the defaults.
        Selection s = new TargetSelector().select(project, SelectionOptions.defaults(), BodyShapeProbe.none());

        // Target types follow the order the project was built in. The local type is missing
        // because it is excluded at type level.
        assertEquals(List.of("p.Box", "p.Shape", "p.Skipped", "p.Init"),
                s.targetTypes().stream().map(QualifiedName::sourceName).toList());
        // The methods come in type order: getV, main and work from Box, twice from Shape, and one
        // from Skipped. Init adds none, because its only member is the static initializer.
        assertEquals(List.of("getV", "main", "work", "twice", "one"),
                s.targetMethods().stream().map(MethodRef::name).toList());
        // The local type's record is keyed by the type name alone, while method records are keyed
        // as type#name(descriptor).
        assertEquals(Map.of(
                "p.Box#<init>(I)", "SCOPE-CONSTRUCTOR",
                "p.Box#hidden()", "SCOPE-PRIVATE",
                "p.Box#fast()", "SCOPE-NATIVE",
                "p.Shape#area()", "SCOPE-NO-EXECUTABLE-BODY",
                "p.Shape#side()", "SCOPE-ABSTRACT",
                "p.Init#<clinit>()", "SCOPE-INITIALIZER",
                "p.Box.1Local", "SCOPE-ANONYMOUS-OR-LOCAL"), reasons(s));
        // Every method of a target type is a target or has exactly one METHOD record.
        int declared = s.targetTypes().stream().mapToInt(t -> project.findType(t).orElseThrow().methods().size()).sum();
        // Box declares 6 methods, Shape 3, Skipped 1 and Init 1, which makes 11. That equals 5
        // targets plus 6 method records: <init>, hidden, fast, area, side and <clinit>.
        assertEquals(declared, s.targetMethods().size() + s.methodExclusionCount());
        // The 5 source types split into 4 targets plus 1 TYPE record, which belongs to Box.1Local.
        assertEquals(project.sourceTypes().size(), s.targetTypes().size()
                + s.exclusions().stream().filter(e -> e.level() == ExclusionLevel.TYPE).count());
    }

    @Test
    void switchesAndProbeDecideTheOptionalRules() {
        // All five switches are on and p.Skipped is listed. The result shows the constructor and
        // the private method kept, while the accessor, main and the native method are excluded.
        SelectionOptions all = new SelectionOptions(true, true, true, true, true, List.of("p.Skipped"));
        // YES only for getV: UNKNOWN for work keeps it.
        BodyShapeProbe probe = new BodyShapeProbe() {
            // Only getV is answered YES, so it is the only method excluded as an accessor.
            @Override public Tri isSimpleAccessor(MethodRef m) { return m.name().equals("getV") ? Tri.YES : Tri.UNKNOWN; }
            @Override public Tri constructorHasBranch(MethodRef c) { return Tri.UNKNOWN; }
        };
        // project(false) leaves out Shape, Init and the local type, so only Box and Skipped take
        // part.
        Selection s = new TargetSelector().select(project(false), all, probe);

        // The exclude list removes Skipped as a type, which leaves Box as the only target type.
        assertEquals(List.of("p.Box"), s.targetTypes().stream().map(QualifiedName::sourceName).toList());
        // With the switches on, the constructor and hidden become targets, while the native fast
        // is still excluded.
        assertEquals(List.of("<init>", "hidden", "work"), s.targetMethods().stream().map(MethodRef::name).toList());
        assertEquals(Map.of(
                "p.Box#getV()", "SCOPE-ACCESSOR",
                "p.Box#fast()", "SCOPE-NATIVE",
                "p.Box#main([L?;)", "SCOPE-MAIN",
                "p.Skipped", "SCOPE-EXCLUDED-BY-CONFIG"), reasons(s));
    }

    @Test
    void parsedProbeAnswersFromTheBodies() {
        SimpleProjectModel.Builder b = SimpleProjectModel.builder();
        Map<MethodRef, MethodBody> bodies = new HashMap<>();
        // ACC and SHAPE are parsed with their bodies so the probe has something to inspect; both
        // use the file name X.java.
        for (String src : List.of(ACC, SHAPE)) {
            // The cast expects parsing to succeed; any other outcome would end the test with a
            // ClassCastException.
            ParsedUnit u = (((Outcome.Ok<ParsedUnit>) new JavaParserSourceParser().parse(SourceFile.of("X.java"),
                    new DecodedText(src, StandardCharsets.UTF_8, CharsetEvidence.ASCII_ONLY, false, List.of()),
                    SourceLevel.parse("17"), ParseDepth.DECLARATIONS_AND_BODIES))).value();
            u.types().forEach(b::addType);
            bodies.putAll(u.bodies());
        }
        ProjectModel project = b.build();
        // The probe finds bodies by MethodRef in the map gathered from both units.
        BodyShapeProbe probe = new ParsedBodyShapeProbe(project, bodies);
        Map<String, Tri> answers = new LinkedHashMap<>();
        // Acc's <init>(I) answers YES, because it holds an if, while <init>() with its plain
        // assignment answers NO. getW reading through this.w and setW writing from a parameter of
        // another name still count as accessors. echo, max, reset, plus and both do not, and the
        // bodiless area and side stay UNKNOWN.
        for (TypeModel t : project.sourceTypes().values()) {
            for (MethodModel m : t.methods()) {
                // Keys join name and erased descriptor, for example "setV(I)". Constructors are
                // asked whether they branch; every other method is asked whether it is a simple
                // accessor.
                answers.put(m.ref().name() + m.ref().erasedDescriptor(), m.kind() == MethodKind.CONSTRUCTOR
                        ? probe.constructorHasBranch(m.ref()) : probe.isSimpleAccessor(m.ref()));
            }
        }
        // Getters and setters of own fields are YES, other bodies NO, methods without a body UNKNOWN.
        assertEquals(Map.ofEntries(Map.entry("<init>()", Tri.NO), Map.entry("<init>(I)", Tri.YES),
                Map.entry("getV()", Tri.YES), Map.entry("getW()", Tri.YES), Map.entry("setV(I)", Tri.YES),
                Map.entry("setW(I)", Tri.YES), Map.entry("plus()", Tri.NO), Map.entry("echo(I)", Tri.NO),
                Map.entry("reset()", Tri.NO), Map.entry("max()", Tri.NO), Map.entry("both(I)", Tri.NO),
                Map.entry("area()", Tri.UNKNOWN), Map.entry("side()", Tri.UNKNOWN), Map.entry("twice()", Tri.NO)),
                answers);
    }

    /**
     * Each exclusion is keyed by its subject, so a repeated subject would keep only its last
     * reason code; the expected maps need one record per subject.
     */
    private static Map<String, String> reasons(Selection s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (ExclusionRecord e : s.exclusions()) m.put(e.subject(), e.reason().code());
        return m;
    }

    /** Box and Skipped (and Shape, Init and a local type when {@code more}) as one project. */
    private static ProjectModel project(boolean more) {
        SimpleProjectModel.Builder b = SimpleProjectModel.builder();
        // Declarations alone are enough for selection, so these sources are parsed without bodies.
        for (String src : more ? List.of(BOX, SHAPE, SKIPPED) : List.of(BOX, SKIPPED)) {
            Outcome<ParsedUnit> o = new JavaParserSourceParser().parse(SourceFile.of("X.java"),
                    new DecodedText(src, StandardCharsets.UTF_8, CharsetEvidence.ASCII_ONLY, false, List.of()),
                    SourceLevel.parse("17"), ParseDepth.DECLARATIONS);
            ((Outcome.Ok<ParsedUnit>) o).value().types().forEach(b::addType);
        }
        if (more) {
            // The hand-built types point at a .class location, because Init's initializer and the
            // local class exist here only as models.
            SourceLocation loc = new SourceLocation("p/Init.class", 0, 0, Origin.SOURCE);
            Modifiers pub = new Modifiers(Visibility.PUBLIC, true, false, false, false, false, false, false);
            QualifiedName init = new QualifiedName("p", List.of("Init"));
            // Init is public, top level and of full fidelity, and its only method is the static
            // initializer <clinit>, which the defaults exclude as SCOPE-INITIALIZER.
            b.addType(TypeModel.builder().name(init).kind(TypeKind.CLASS).modifiers(pub)
                    .nesting(NestingKind.TOP_LEVEL).origin(Origin.SOURCE).location(loc).fidelity(ModelFidelity.FULL)
                    .addMethod(MethodModel.builder().ref(new MethodRef(init, "<clinit>", "()", 0))
                            .kind(MethodKind.STATIC_INIT).modifiers(pub).returnType(new PrimitiveTypeRef(PrimitiveKind.VOID))
                            .hasBody(true).location(loc).build())
                    .build());
            // The local type sits under Box with the simple name 1Local and has no methods, so it
            // adds nothing to the method count and is excluded at type level.
            b.addType(TypeModel.builder().name(new QualifiedName("p", List.of("Box", "1Local"))).kind(TypeKind.CLASS)
                    .modifiers(pub).nesting(NestingKind.LOCAL).outer(new QualifiedName("p", List.of("Box")))
                    .origin(Origin.SOURCE).location(loc).fidelity(ModelFidelity.FULL).build());
        }
        return b.build();
    }
}
