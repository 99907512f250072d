/*
 * Recognizes iBATIS 2 SqlMap documents from a probe of their prefix and parses them with
 * SqlMapXmlParser set to the IBATIS2 dialect. accepts is meant to gate read, but read itself never
 * looks at the probe. Handing it XML of another dialect still runs the iBATIS 2 parser.
 */
package tgen.infra.xml;

import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.spi.SqlMapReader;
import tgen.spi.SqlResource;
import tgen.spi.XmlProbe;

public final class Ibatis2SqlMapReader implements SqlMapReader {
    /**
     * The dialect this reader handles: iBATIS 2.
     *
     * @return {@link SqlMapDialect#IBATIS2}
     */
    @Override
    public SqlMapDialect dialect() {
        return SqlMapDialect.IBATIS2;
    }

    /**
     * Accepts on {@code <sqlMap>} root or the iBATIS 2 SQL Map 2.0 public-id.
     *
     * <p>
     * Recognizes iBATIS 2 by the DOCTYPE public-id substring {@code "SQL Map 2.0"} or, failing that,
     * by the {@code <sqlMap>} root element.
     * </p>
     *
     * @param probe the XML prefix probe
     * @return {@code true} if the DOCTYPE public-id mentions {@code "SQL Map 2.0"} or the root is {@code sqlMap}
     * @throws IllegalArgumentException when {@code probe} is {@code null}
     */
    @Override
    public boolean accepts(XmlProbe probe) {
        if (probe == null) {
            throw new IllegalArgumentException("probe 는 null 일 수 없다");
        }
        // With no public id the lambda is skipped and orElse(false) passes the decision to the
        // root check.
        if (probe.publicId().map(p -> p.contains("SQL Map 2.0")).orElse(false)) {
            return true;
        }
        // Only the exact, case-sensitive name sqlMap matches; a root of sql-map or mapper falls
        // through to the later readers.
        return probe.rootElement().equals("sqlMap");
    }

    /**
     * Reads the resource through the shared parser configured for iBATIS 2.
     *
     * @param resource the logical iBATIS 2 {@code <sqlMap>} XML resource
     * @return the parser's outcome for the {@link SqlMapDialect#IBATIS2} document
     * @throws IllegalArgumentException when {@code resource} is {@code null}
     */
    @Override
    public Outcome<SqlMapDocument> read(SqlResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource 는 null 일 수 없다");
        }
        // A fresh parser per call keeps the reader stateless, so the registry can share one
        // instance for every resource.
        return new SqlMapXmlParser(SqlMapDialect.IBATIS2).read(resource.path(), resource.content());
    }
}
