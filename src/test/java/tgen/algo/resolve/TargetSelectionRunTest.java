/*
 * One run through RealMain on a small project: a public class with every kind of method, an
 * interface and a Java 1.4 file that uses enum as a variable name. The report must list each
 * excluded method with its SCOPE reason, and the counts must add up. A second run turns
 * scope.accessors and scope.main off and expects the getter, setter and main left out.
 */
package tgen.algo.resolve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

/**
 * Both tests write sources and a tgen.properties into a temporary folder, run the generator
 * through TestProjects, and read the text report it writes under tgen-report.
 */
class TargetSelectionRunTest {

    @Test
    void runSelectsTargetsAndReportsEachExclusion(@TempDir Path dir) {
        // Calc is abstract and has a constructor, a getter, a public method, a private method, a
        // static method, an abstract method and main, so the default rules exclude some of its
        // members and keep others as targets.
        TestProjects.write(dir, "src/demo/Calc.java", """
                package demo;
                public abstract class Calc {
                    private int value;
                    public Calc(int v) { if (v < 0) { value = 0; } else { value = v; } }
                    public int getValue() { return value; }
                    public int add(int a) { if (a > 10) { return value + a; } return value; }
                    private int secret(int x) { return x > 0 ? 1 : -1; }
                    public static int twice(int x) { if (x == 0) { return 0; } return x * 2; }
                    public abstract int size();
                    public static void main(String[] args) { System.out.println("hi"); }
                }
                """);
        TestProjects.write(dir, "src/demo/Shape.java", """
                package demo;
                public interface Shape {
                    double area();
                }
                """);
        // From Java 5 on, enum is a keyword, so this file parses only because the properties below
        // set source.level=1.4; the report's PARSED=3 depends on that.
        TestProjects.write(dir, "src/demo/Old.java", """
                package demo;
                public class Old {
                    public int count(int[] xs) {
                        int enum = 0;
                        for (int i = 0; i < xs.length; i++) { if (xs[i] > 0) { enum = enum + 1; } }
                        return enum;
                    }
                }
                """);
        // The path's backslashes become slashes so a Windows folder survives as a properties
        // value. source.level=1.4 applies to all three files, and the other two parse under it as
        // well.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\nsource.level=1.4\n");

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        // The run passes with exit code 0 or 1; what follows rests on the report and on the
        // written OldTest.
        assertTrue(run.code() == 0 || run.code() == 1, run.all());
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // All three files must reach PARSED, including Old.java with its enum variable.
        assertTrue(report.contains("발견 파일 3 (상태별 {PARSED=3})"), report);
        // Calc: add, twice, getValue and main; Old: count; Shape has none.
        assertTrue(report.contains("대상 타입 3 / 대상 메소드 5"), report);
        // The constructor shows up as <init> with its erased descriptor (I).
        assertTrue(report.contains("[METHOD] demo.Calc#<init>(I)  (SCOPE-CONSTRUCTOR)"), report);
        assertTrue(report.contains("[METHOD] demo.Calc#secret(I)  (SCOPE-PRIVATE)"), report);
        assertTrue(report.contains("[METHOD] demo.Calc#size()  (SCOPE-ABSTRACT)"), report);
        assertTrue(report.contains("[METHOD] demo.Shape#area()  (SCOPE-NO-EXECUTABLE-BODY)"), report);
        // There are exactly four SCOPE lines: the constructor, the private method, the abstract
        // method and the interface method. Under the default scope keys, getValue and main stay
        // targets.
        assertEquals(4, report.lines().filter(l -> l.contains("(SCOPE-")).count(), report);
        // The conservation line must hold and no INT-CONSERVATION diagnostic may appear, so the
        // counts of targets and exclusions add up.
        assertTrue(report.contains("보존식: 성립"), report);
        assertFalse(report.contains("INT-CONSERVATION"), report);
        // A written OldTest shows that the 1.4 file went all the way to a generated test.
        assertTrue(Files.exists(dir.resolve("out/demo/OldTest.java")), run.all());
    }

    @Test
    void scopeKeysExcludeAccessorsAndMain(@TempDir Path dir) {
        // Account has a getter, a setter, a method with a branch, a private method and main. With
        // both scope keys set to false, only deposit should remain.
        TestProjects.write(dir, "src/demo/Account.java", """
                package demo;
                public class Account {
                    private int balance;
                    public int getBalance() { return balance; }
                    public void setBalance(int b) { this.balance = b; }
                    public int deposit(int amount) { if (amount > 0) { balance += amount; } return balance; }
                    private int fee(int x) { return x > 100 ? 1 : 0; }
                    public static void main(String[] args) { System.out.println("hi"); }
                }
                """);
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\nscope.accessors=false\nscope.main=false\n");

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        // Unlike the first run, this run must exit with 0.
        assertEquals(0, run.code(), run.all());
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // deposit is the only target.
        assertTrue(report.contains("대상 타입 1 / 대상 메소드 1"), report);
        assertTrue(report.contains("[METHOD] demo.Account#getBalance()  (SCOPE-ACCESSOR)"), report);
        assertTrue(report.contains("[METHOD] demo.Account#setBalance(I)  (SCOPE-ACCESSOR)"), report);
        assertTrue(report.contains("[METHOD] demo.Account#fee(I)  (SCOPE-PRIVATE)"), report);
        // The String[] parameter appears as [L?; in the descriptor, the same form
        // TargetSelectorRulesTest expects for main.
        assertTrue(report.contains("[METHOD] demo.Account#main([L?;)  (SCOPE-MAIN)"), report);
    }
}
