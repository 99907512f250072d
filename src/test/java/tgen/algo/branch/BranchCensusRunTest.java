/*
 * The raw construct census of a method body agrees with the branches the walker finds when the
 * body creates an object, passes an expression lambda or declares a wildcard type, so such a
 * run completes without gaps.
 */
package tgen.algo.branch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

class BranchCensusRunTest {

    @Test
    void newAnExpressionLambdaAndAWildcardLeaveTheCensusMatched(@TempDir Path dir) {
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
        TestProjects.write(dir, "src/demo/Tally.java", """
                package demo;
                public class Tally {
                    public int scan(int x, java.util.List<String> l, java.util.Map<String, Integer> m) {
                        java.util.List<String> c = new java.util.ArrayList<>(l);
                        if (x > 0) { if (x > 5) { return 2; } }
                        l.forEach(s -> c.add(s));
                        if (x < 0) { if (x < -5) { return -2; } }
                        java.util.Map<String, ? extends Number> n = m;
                        return n.size();
                    }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        assertEquals(0, run.code(), run.all());
    }
}
