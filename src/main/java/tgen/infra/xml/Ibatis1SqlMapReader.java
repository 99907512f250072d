/*
 * Recognizes iBATIS 1 SqlMap documents from a probe of their prefix and parses them with
 * SqlMapXmlParser set to the IBATIS1 dialect. The registry calls accepts first and calls read only
 * after a match. read does not re-check the probe, so a direct call on another dialect's XML still
 * runs the iBATIS 1 parser.
 */
package tgen.infra.xml;

import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.spi.SqlMapReader;
import tgen.spi.SqlResource;
import tgen.spi.XmlProbe;

public final class Ibatis1SqlMapReader implements SqlMapReader {
    /**
     * The dialect this reader handles: iBATIS 1.
     *
     * @return {@link SqlMapDialect#IBATIS1}
     */
    @Override
    public SqlMapDialect dialect() {
        return SqlMapDialect.IBATIS1;
    }

    /**
     * Accepts on {@code <sql-map>} root or the iBATIS 1 SQL Map 1.0 public-id.
     *
     * <p>
     * Recognizes iBATIS 1 by the DOCTYPE public-id substring {@code "SQL Map 1.0"} or, failing that,
     * by the {@code <sql-map>} root element.
     * </p>
     *
     * @param probe the XML prefix probe
     * @return {@code true} if the DOCTYPE public-id mentions {@code "SQL Map 1.0"} or the root is {@code sql-map}
     * @throws IllegalArgumentException when {@code probe} is {@code null}
     */
    @Override
    public boolean accepts(XmlProbe probe) {
        if (probe == null) {
            throw new IllegalArgumentException("probe 는 null 일 수 없다");
        }
        // The public id is optional; an absent one maps to false, so the root-element test below
        // decides.
        if (probe.publicId().map(p -> p.contains("SQL Map 1.0")).orElse(false)) {
            return true;
        }
        // The comparison is exact and case-sensitive against whatever root name the probe reports.
        return probe.rootElement().equals("sql-map");
    }

    /**
     * Reads the resource through the shared parser configured for iBATIS 1.
     *
     * @param resource the logical iBATIS 1 {@code <sql-map>} XML resource
     * @return the parser's outcome for the {@link SqlMapDialect#IBATIS1} document
     * @throws IllegalArgumentException when {@code resource} is {@code null}
     */
    @Override
    public Outcome<SqlMapDocument> read(SqlResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource 는 null 일 수 없다");
        }
        // A new parser is built on every call, so the reader keeps no state and one instance can
        // serve any number of resources.
        return new SqlMapXmlParser(SqlMapDialect.IBATIS1).read(resource.path(), resource.content());
    }
}
