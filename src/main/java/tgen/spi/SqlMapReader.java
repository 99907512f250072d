/*
 * Reader for one SQL map dialect: dialect names it, accepts tests a probe, and read yields a
 * document in an Outcome.
 */
package tgen.spi;

import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;

/**
 * SQL 맵 양식 리더.
 */
public interface SqlMapReader {

    SqlMapDialect dialect();

    boolean accepts(XmlProbe probe);

    /** 리소스를 문서로 읽는다. */
    Outcome<SqlMapDocument> read(SqlResource resource);
}
