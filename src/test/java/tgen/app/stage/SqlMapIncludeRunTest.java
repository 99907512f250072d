/*
 * One run through RealMain on a DAO that calls a MyBatis 3 statement with an include and dynamic
 * tags, an iBATIS 2 statement and a plain JDBC update, with a MyBatis config file among the
 * locations: the run completes, each dynamic-SQL branch gets its case in the DAO test, and report
 * section 8 counts the linked and unlinked calls; locations matching no file raise a zero alarm.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

class SqlMapIncludeRunTest {

    static final String MAPPER = """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE mapper PUBLIC "-//mybatis.org//DTD Mapper 3.0//EN" "http://mybatis.org/dtd/mybatis-3-mapper.dtd">
            <mapper namespace="user">
              <sql id="cols">id, name</sql>
              <select id="findUsers" parameterType="map" resultType="map">
                SELECT <include refid="cols"/> FROM users
                <where>
                  <if test="name != null">AND name = #{name}</if>
                  <choose>
                    <when test="kind == 'A'">AND kind = 'A'</when>
                    <otherwise>AND kind = 'B'</otherwise>
                  </choose>
                  <foreach collection="ids" item="i" open="AND id IN (" separator="," close=")">#{i}</foreach>
                </where>
              </select>
            </mapper>
            """;

    static final String CONFIG = """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE configuration PUBLIC "-//mybatis.org//DTD Config 3.0//EN" "http://mybatis.org/dtd/mybatis-3-config.dtd">
            <configuration><mappers><mapper resource="mapper/UserMapper.xml"/></mappers></configuration>
            """;

    /** Writes the mapper, the config file and a tgen.properties locating both. */
    static void writeSqlMaps(Path dir) {
        TestProjects.write(dir, "res/mapper/UserMapper.xml", MAPPER);
        TestProjects.write(dir, "res/conf/mybatis-config.xml", CONFIG);
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n"
                + "sqlmap.mapper.locations=res/mapper/*.xml\nsqlmap.config.locations=res/conf/mybatis-config.xml\n");
    }

    @Test
    void daoGetsOneCasePerDynamicSqlBranch(@TempDir Path dir) {
        writeSqlMaps(dir);
        TestProjects.write(dir, "res/mapper/OrderMap.xml", """
                <?xml version="1.0" encoding="UTF-8"?>
                <!DOCTYPE sqlMap PUBLIC "-//ibatis.apache.org//DTD SQL Map 2.0//EN" "http://ibatis.apache.org/dtd/sql-map-2.dtd">
                <sqlMap namespace="order">
                  <select id="findOrders" parameterClass="map" resultClass="map">
                    SELECT * FROM orders
                    <dynamic prepend="WHERE">
                      <isNotEmpty prepend="AND" property="status">status = #status#</isNotEmpty>
                      <iterate prepend="AND" property="ids" open="id IN (" close=")" conjunction=",">#ids[]#</iterate>
                    </dynamic>
                  </select>
                </sqlMap>
                """);
        TestProjects.write(dir, "src/dao/Sql.java", """
                package dao;
                import java.util.List;
                public interface Sql {
                    List<Object> selectList(String id, Object p);
                    List<Object> queryForList(String id, Object p);
                    int update(String sql);
                }
                """);
        TestProjects.write(dir, "src/dao/UserDao.java", """
                package dao;
                import java.util.List;
                import java.util.Map;
                public class UserDao {
                    private final Sql session;
                    public UserDao(Sql session) { this.session = session; }
                    public List<Object> findUsers(Map<String, Object> p) { return session.selectList("user.findUsers", p); }
                    public List<Object> findOrders(Map<String, Object> p) { return session.queryForList("findOrders", p); }
                    public int touch() { return session.update("UPDATE users SET seen = 1"); }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        assertEquals(0, run.code(), run.all());
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        assertFalse(report.contains("SQL-CENSUS-MISMATCH"), report);
        assertFalse(report.contains("NOT_ANALYZED"), report);
        // if 2 + choose 2 + foreach 2, isNotEmpty 3 + iterate 2, all runnable: a Map parameter's SQL
        // property is set with put
        assertTrue(report.contains("분기 케이스 장부\n  열거 11 = 생성 11 + 자리표시 0 "), report);
        String test = TestProjects.read(dir, "out/dao/UserDaoTest.java");
        for (String m : new String[] {"testFindUsers_name_isNull", "testFindUsers_kind_eq_A",
                "testFindUsers_ids_notEmpty", "testFindUsers_ids_empty", "testFindOrders_status_isNull",
                "testFindOrders_status_empty", "testFindOrders_status_notEmpty", "testFindOrders_ids_empty"}) {
            assertTrue(test.contains(" " + m + "()"), m + "\n" + test);
        }
        assertFalse(test.contains("@Disabled"), test);
        // The map's Object values: the text as it is, null, and an empty or one-element array.
        for (String put : new String[] {"p.put(\"kind\", \"A\");", "p.put(\"name\", (java.lang.Object) null);",
                "p.put(\"ids\", new java.lang.Object[0]);", "p.put(\"ids\", new java.lang.Object[]{new Object()});"}) {
            assertTrue(test.contains(put), put + "\n" + test);
        }
        // Section 8 counts what S10 linked: the two SQL-map calls, and the JDBC update unlinked.
        assertTrue(report.contains("8. SqlMap 연결\n  인식 3 = 연결 2 + 미연결 1\n"), report);
        assertTrue(TestProjects.read(dir, "tgen-report/tgen-report.json").contains(
                "\"sqlMap\": {\n    \"recognizedCalls\": 3,\n    \"linkedCalls\": 2,\n    \"unlinkedCalls\": 1"));

        // Locations that match no file are a zero alarm.
        TestProjects.run(dir, "-c", "tgen.properties", "-Dsqlmap.mapper.locations=nowhere/*.xml",
                "-Dsqlmap.config.locations=nowhere/c.xml");
        report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        assertTrue(report.contains("0건 경보:\n    - WARN IN-SQLMAP-ZERO-FILES"), report);
    }
}
