/*
 * The three SQL map slips, each through the class that holds it: an include read by the mapper
 * parser, the tag census of a statement whose include is expanded, and the reading stage that must
 * not take a config file for an unread mapper.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.algo.sqlmap.SqlStatementBranchAnalyzer;
import tgen.algo.sqlmap.StatementIndex;
import tgen.app.RunContext;
import tgen.app.RunMode;
import tgen.app.RunRequest;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.CensusResult;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Outcome;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.StatementId;
import tgen.infra.fs.FileSystemResourceLocator;
import tgen.infra.xml.DefaultSqlMapReaderRegistry;
import tgen.infra.xml.MyBatis3MapperReader;
import tgen.infra.xml.WebXmlDescriptorReader;
import tgen.spi.SqlResource;

/**
 * Each test drives a single class directly: MyBatis3MapperReader on inline XML,
 * SqlStatementBranchAnalyzer with a StatementIndex, and ReadResourcesStage on the files written by
 * SqlMapIncludeRunTest.writeSqlMaps.
 */
class SqlMapIncludeSlipsTest {

    /**
     * Reads the XML as a resource named m.xml. Unless the reader returns Ok, the test fails with
     * the outcome as its message.
     */
    private static SqlMapDocument read(String xml) {
        Outcome<SqlMapDocument> out = new MyBatis3MapperReader()
                .read(new SqlResource("m.xml", xml.getBytes(StandardCharsets.UTF_8)));
        assertInstanceOf(Outcome.Ok.class, out, out.toString());
        return out.orElseThrow();
    }

    @Test
    void includeIsReadAsAReferenceStillToBeLookedUp() {
        SqlMapDocument doc = read("""
                <mapper namespace="n"><sql id="c">a</sql>
                <select id="s">SELECT <include refid="c"/> FROM t</select></mapper>""");

        DynamicTag body = (DynamicTag) doc.statements().get(0).body();
        // The include must be the body's second child, after the SELECT text that comes before it.
        IncludeRef inc = (IncludeRef) body.children().get(1);
        assertEquals("c", inc.refid());
        // Reading alone leaves the fragment Unresolved even though sql id c sits in the same
        // mapper, and the document still counts as COMPLETE.
        assertInstanceOf(Outcome.Unresolved.class, inc.resolvedFragment());
        assertEquals(Analyzed.Completeness.COMPLETE, doc.completeness());
    }

    @Test
    void censusComparesTheExpandedBodyWithTheRawTagsLikeForLike() {
        SqlMapDocument doc = read("""
                <mapper namespace="n">
                  <sql id="text">a, b</sql>
                  <sql id="cond"><if test="x != null">AND x = #{x}</if></sql>
                  <select id="plain">SELECT <include refid="text"/> FROM t <where><if test="y != null">y = #{y}</if></where></select>
                  <select id="tagged">SELECT a FROM t WHERE 1=1 <include refid="cond"/></select>
                  <select id="missing">SELECT <include refid="nowhere"/> FROM t</select>
                </mapper>""");
        // The index covers only this document, and the analyzer looks up each include through it.
        StatementIndex index = new StatementIndex(List.of(doc), false);

        Map<StatementId, BranchAnalysis> out = new SqlStatementBranchAnalyzer().analyze(List.of(doc), index);

        // Statements come back in file order. plain expands to text plus one if inside where, and
        // tagged gets its only branch from the if inside the cond fragment, so expansion must
        // carry that tag into the count.
        BranchAnalysis plain = out.get(doc.statements().get(0).id());
        BranchAnalysis tagged = out.get(doc.statements().get(1).id());
        assertEquals(CensusResult.MATCH, plain.census().result(), plain.census().toString());
        assertEquals(Analyzed.Completeness.COMPLETE, plain.branches().completeness());
        assertEquals(CensusResult.MATCH, tagged.census().result(), tagged.census().toString());
        assertEquals(1, tagged.branches().value().size());
        // An include that could not be expanded still stands for a tag nobody interpreted.
        assertEquals(CensusResult.MISMATCH, out.get(doc.statements().get(2).id()).census().result());
    }

    @Test
    void onlyAnUnreadSqlMapMakesUnknownIdsUnresolved(@TempDir Path dir) {
        SqlMapIncludeRunTest.writeSqlMaps(dir);
        TestProjects.write(dir, "src/p/A.java", "package p; class A {}");
        // The config file is also among the locations, and the lookup of a plain SQL string comes
        // back NotFound, so the config is not counted as an unread mapper.
        assertInstanceOf(Outcome.NotFound.class, readIndex(dir).lookup("UPDATE users SET seen = 1"));

        TestProjects.write(dir, "res/mapper/Broken.xml", "<mapper namespace=\"b\"><select id=\"x\">");
        assertInstanceOf(Outcome.Unresolved.class, readIndex(dir).lookup("UPDATE users SET seen = 1"));
    }

    /**
     * Runs ReadResourcesStage on its own. The context is seeded only with the config under
     * Slots.CONFIG, recorded as put by S1, and the index is read back from Slots.STATEMENT_INDEX
     * after execute.
     */
    private static StatementIndex readIndex(Path dir) {
        GeneratorConfig config = TestProjects.config(dir, "tgen.properties");
        RunContext ctx = new RunContext(new RunRequest(config, RunMode.GENERATE, false, dir));
        ctx.put(Slots.CONFIG, config, StageId.S1);
        new ReadResourcesStage(new FileSystemResourceLocator(), DefaultSqlMapReaderRegistry.standard(),
                new WebXmlDescriptorReader()).execute(ctx);
        return ctx.get(Slots.STATEMENT_INDEX);
    }
}
