/*
 * Builds the store's tables from the DDL resource store-schema.sql, which ships beside this class,
 * and stamps the schema version into run_meta. rawDdl hands the same text to SchemaForeignKeys for
 * the cache codec's integrity check.
 */
package tgen.infra.store;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** 저장소 스키마(DDL 자원)와 판 도장. */
public final class StoreSchema {

    /** 스키마 판 — DDL 을 바꾸면 올린다. 캐시 파일의 schema.version 과 대조된다. */
    public static final String VERSION = "1";

    private StoreSchema() {
    }

    /** DDL 원문 — 문장은 ';' 로 끝나고, 컬럼 정의는 한 줄에 하나다. */
    public static String rawDdl() throws IOException {
        try (InputStream in = StoreSchema.class.getResourceAsStream("store-schema.sql")) {
            if (in == null) {
                throw new IOException("스키마 자원 store-schema.sql 이 없다");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * 테이블을 만들고 run_meta 에 스키마 판을 찍은 뒤 커밋한다(연결은 auto-commit 꺼짐).
     *
     * @param dialect 방언 이름 — 지금은 H2 뿐이고 DDL 도 H2 문법이다
     */
    public static void createAndStamp(Connection c, String dialect) throws IOException, SQLException {
        try (Statement s = c.createStatement()) {
            for (String sql : rawDdl().split(";")) {
                if (!sql.isBlank()) {
                    s.execute(sql);
                }
            }
        }
        try (PreparedStatement ps = c.prepareStatement(
                "INSERT INTO run_meta(meta_key, meta_value) VALUES (?,?)")) {
            ps.setString(1, "schema.version");
            ps.setString(2, VERSION);
            ps.executeUpdate();
        }
        c.commit();
    }
}
