/*
 * Reads the foreign keys out of the store DDL: for each CREATE TABLE, every column line with a
 * REFERENCES parent(column) clause gives one {child table, child column, parent table, parent
 * column} entry, in DDL order.
 */
package tgen.infra.store;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 스키마 DDL 의 외래 키 목록. */
public final class SchemaForeignKeys {

    private static final Pattern TABLE = Pattern.compile("(?i)^\\s*CREATE\\s+TABLE\\s+(\\w+)");
    /** 한 줄의 컬럼 정의: 이름 … REFERENCES 부모(컬럼). 주석 줄('--')은 이름으로 시작하지 않아 빠진다. */
    private static final Pattern FK =
            Pattern.compile("(?i)^\\s*(\\w+)\\s.*\\bREFERENCES\\s+(\\w+)\\s*\\(\\s*(\\w+)\\s*\\)");

    private SchemaForeignKeys() {
    }

    /** {@code {childTable, childColumn, parentTable, parentColumn}} 을 DDL 순서대로. */
    public static List<String[]> parse(String ddl) {
        List<String[]> out = new ArrayList<>();
        String table = null;
        for (String line : ddl.split("\n")) {
            Matcher t = TABLE.matcher(line);
            if (t.find()) {
                table = t.group(1);
                continue;
            }
            Matcher f = FK.matcher(line);
            if (table != null && f.find()) {
                out.add(new String[] {table, f.group(1), f.group(2), f.group(3)});
            }
        }
        return out;
    }
}
