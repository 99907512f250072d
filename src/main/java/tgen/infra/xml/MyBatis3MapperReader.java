/*
 * Recognizes MyBatis 3 mapper documents from a probe of their prefix and parses them with
 * SqlMapXmlParser set to the MYBATIS3 dialect. The registry asks accepts first and calls read only
 * on a match. read does not inspect the probe, so calling it directly always uses the MyBatis 3
 * parser regardless of content.
 */
package tgen.infra.xml;

import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.spi.SqlMapReader;
import tgen.spi.SqlResource;
import tgen.spi.XmlProbe;

public final class MyBatis3MapperReader implements SqlMapReader {
    /**
     * The dialect this reader handles: MyBatis 3 Mapper.
     *
     * @return {@link SqlMapDialect#MYBATIS3}
     */
    @Override
    public SqlMapDialect dialect() {
        return SqlMapDialect.MYBATIS3;
    }

    /**
     * Accepts on {@code <mapper>} root or the MyBatis 3 Mapper DTD public-id.
     *
     * <p>
     * Recognizes MyBatis 3 by the DOCTYPE public-id substring {@code "Mapper 3.0"} or, failing that,
     * by the {@code <mapper>} root element.
     * </p>
     *
     * @param probe the XML prefix probe
     * @return {@code true} if the DOCTYPE public-id mentions {@code "Mapper 3.0"} or the root is {@code mapper}
     * @throws IllegalArgumentException when {@code probe} is {@code null}
     */
    @Override
    public boolean accepts(XmlProbe probe) {
        if (probe == null) {
            throw new IllegalArgumentException("probe 는 null 일 수 없다");
        }
        // A missing public id yields false here, leaving the root element to decide.
        if (probe.publicId().map(p -> p.contains("Mapper 3.0")).orElse(false)) {
            return true;
        }
        // The root test is an exact, case-sensitive match on mapper as the probe reports it.
        return probe.rootElement().equals("mapper");
    }

    /**
     * Reads the resource through the shared parser configured for MyBatis 3.
     *
     * @param resource the logical MyBatis 3 Mapper XML resource
     * @return the parser's outcome for the {@link SqlMapDialect#MYBATIS3} document
     * @throws IllegalArgumentException when {@code resource} is {@code null}
     */
    @Override
    public Outcome<SqlMapDocument> read(SqlResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource 는 null 일 수 없다");
        }
        // Each call constructs its own parser, so the reader carries no state between resources.
        return new SqlMapXmlParser(SqlMapDialect.MYBATIS3).read(resource.path(), resource.content());
    }
}
