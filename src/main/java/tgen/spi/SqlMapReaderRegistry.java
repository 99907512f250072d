package tgen.spi;

import tgen.domain.common.Outcome;
import tgen.domain.sqlmap.SqlMapDocument;

/**
 * 양식 리더 디스패처.
 */
public interface SqlMapReaderRegistry {

    /** 리소스 하나를 문서로 읽는다. */
    Outcome<SqlMapDocument> read(SqlResource resource);
}
