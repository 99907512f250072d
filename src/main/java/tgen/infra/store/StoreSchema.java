package tgen.infra.store;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/** SKELETON — to be written. */
public final class StoreSchema {
    public static String rawDdl() throws IOException {
        throw new IOException("TODO");
    }

    public static void createAndStamp(Connection c, String dialect) throws IOException, SQLException {
        throw new IOException("TODO");
    }
}
