/*
 * Checks that --list-targets prints the methods a config selects and writes no report, tests or
 * cache. It then checks that a following generating run writes tests for exactly those methods.
 * Account has a getter, a branching public method, a private method and main. The config turns off
 * accessors and main, so deposit is the only method expected.
 */
package tgen.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.TestProjects.Run;

/** --list-targets prints the selection and writes nothing. */
class ListTargetsTest {

    @Test
    void listsTargetMethodsAndWritesNothing(@TempDir Path dir) {
        TestProjects.write(dir, "src/demo/Account.java", """
                package demo;
                public class Account {
                    private int balance;
                    public int getBalance() { return balance; }
                    public void deposit(int amount) {
                        if (amount > 0) {
                            balance += amount;
                        }
                    }
                    private void audit() { }
                    public static void main(String[] args) { }
                }
                """);
        // report.dir=rep gives the report its own folder to check. The scope flags drop getBalance
        // and main, and audit is left out as a private method.
        TestProjects.write(dir, "tgen.properties",
                "source.dirs=src\ntarget.jdk=17\noutput.dir=out\nreport.dir=rep\nscope.accessors=false\nscope.main=false\n");
        Run r = TestProjects.run(dir, "-c", "tgen.properties", "--list-targets");
        assertEquals(0, r.code(), r.all());
        // Each class is printed by its qualified name, followed by its methods indented two spaces
        // and shown with their parameter types.
        assertTrue(r.out().contains("demo.Account\n  deposit(int)\n"), r.out());
        assertFalse(r.out().contains("getBalance") || r.out().contains("audit") || r.out().contains("main("),
                r.out());
        // The loader makes the output and report folders in every mode; nothing is written into them.
        assertFalse(Files.exists(dir.resolve("rep/tgen-report.txt")));
        assertFalse(Files.exists(dir.resolve("out/demo")));
        // No .tgen-cache folder appears either, so listing does not write the analysis cache.
        assertFalse(Files.exists(dir.resolve(".tgen-cache")));
        // A generating run then writes tests for exactly the listed method.
        Run gen = TestProjects.run(dir, "-c", "tgen.properties");
        String test = TestProjects.read(dir, "out/demo/AccountTest.java");
        assertTrue(test.contains("void testDeposit"), gen.all());
        // Generated names take the form test plus the method name, as testDeposit shows. These
        // checks therefore rule out tests for the three excluded methods.
        assertFalse(test.contains("testGetBalance") || test.contains("testAudit") || test.contains("testMain"), test);
    }
}
