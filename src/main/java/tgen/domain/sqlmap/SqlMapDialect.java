/*
 * SQL map dialects; IbatisTagVocabulary builds tables for IBATIS1 and IBATIS2.
 */
package tgen.domain.sqlmap;

/** SQL 맵 방언. */
public enum SqlMapDialect {
  IBATIS1,
  IBATIS2,
  MYBATIS3
}
