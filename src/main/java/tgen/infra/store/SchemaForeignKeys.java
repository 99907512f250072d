package tgen.infra.store;

import java.util.List;

/** SKELETON — to be written. */
public final class SchemaForeignKeys {
    public static List<String[]> parse(String ddl) {
        return List.of();
    }
}
