package tgen.spi;

import java.util.List;

import tgen.domain.common.Analyzed;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.sqlmap.MapperBinding;
import tgen.domain.sqlmap.SqlFragment;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.SqlMapSettings;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.StatementId;

/**
 * SQL 맵 카탈로그 — 문서·설정·매퍼 지정을 저장하고 조회한다.
 */
public interface SqlMapCatalog {

    /** 문서를 저장한다. */
    void saveDocument(SqlMapDocument document);

    /** 식별자로 statement 를 찾는다. */
    Outcome<SqlStatement> findStatement(StatementId id);

    /** 네임스페이스와 id 로 statement 식별자들을 찾는다. */
    Analyzed<List<StatementId>> statementsWithId(String namespace, String id);

    /** 네임스페이스와 id 로 조각을 찾는다. */
    Outcome<SqlFragment> findFragment(String namespace, String fragmentId);

    /** 네임스페이스 없이 id 만으로 statement 식별자들을 찾는다. */
    Analyzed<List<StatementId>> statementsByShortId(String id);

    /** 설정을 저장한다. */
    void saveSettings(SqlMapSettings settings);

    /** 별칭을 해석한다. */
    Outcome<QualifiedName> resolveAlias(String alias, SqlMapDialect dialect);

    /** 매퍼 지정 한 건을 저장한다. */
    void saveMapperBinding(MapperBinding binding);

    /** 메서드의 매퍼 지정. */
    Outcome<MapperBinding> mapperBindingOf(MethodRef method);

    /** statement 로 향하는 매퍼 지정들. */
    Analyzed<List<MapperBinding>> mapperBindingsTo(StatementId id);
}
