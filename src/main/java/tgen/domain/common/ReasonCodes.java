/*
 * Defines a fixed catalog of reason codes as public static constants, each created once during
 * class initialization by passing ReasonCode.of a string that is the field name with every
 * underscore turned into a hyphen. The constants are then gathered into two unmodifiable lists
 * that do not share any field, DEFINITION_TABLE and DECISION_TABLE_DEFINED. A third list, ALL, is
 * built from both by the private concat helper. Each list initializer reads the constant fields,
 * so the textual order matters: constants first, then the two tables, then ALL. Nothing in the
 * class changes after initialization, so callers only read these fields.
 */
package tgen.domain.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The project-wide catalog of {@link ReasonCode}s.
 * <p>
 * {@link #DEFINITION_TABLE} and {@link #DECISION_TABLE_DEFINED} together make up {@link #ALL}.
 * </p>
 */
public final class ReasonCodes {
    /**
     * Being private, this constructor cannot be called from outside, and nothing inside calls it,
     * so no instance ever exists and all access goes through the static fields.
     */
    private ReasonCodes() {
        // constants only
    }

    /**
     * Every constant below follows one rule: the string handed to ReasonCode.of is the field name
     * with underscores replaced by hyphens, so CFG_BUILD_PATH_EMPTY carries
     * "CFG-BUILD-PATH-EMPTY", and the text before the first hyphen repeats the block's prefix.
     * Within a block the constants run in ascending order of that string, compared character by
     * character. That is why CFG_KEY_RESERVED precedes CFG_KEYS_CONTRADICT: at the fourth
     * character after "CFG-", the hyphen ranks below the letter S. These 45 CFG codes open
     * DEFINITION_TABLE, filling its indices 0 to 44.
     */
    public static final ReasonCode CFG_BUILD_PATH_EMPTY = ReasonCode.of("CFG-BUILD-PATH-EMPTY");
    public static final ReasonCode CFG_CACHE_DIR_INSIDE_INPUT = ReasonCode.of("CFG-CACHE-DIR-INSIDE-INPUT");
    public static final ReasonCode CFG_DEFAULT_TYPE_UNUSED = ReasonCode.of("CFG-DEFAULT-TYPE-UNUSED");
    public static final ReasonCode CFG_DUPLICATE_KEY = ReasonCode.of("CFG-DUPLICATE-KEY");
    public static final ReasonCode CFG_ENV_READ_DENIED = ReasonCode.of("CFG-ENV-READ-DENIED");
    public static final ReasonCode CFG_FILE_ENCODING = ReasonCode.of("CFG-FILE-ENCODING");
    public static final ReasonCode CFG_FILE_NOT_FOUND = ReasonCode.of("CFG-FILE-NOT-FOUND");
    public static final ReasonCode CFG_FILE_NOT_READABLE = ReasonCode.of("CFG-FILE-NOT-READABLE");
    public static final ReasonCode CFG_FORMAT_UNDETERMINED = ReasonCode.of("CFG-FORMAT-UNDETERMINED");
    public static final ReasonCode CFG_INTERPOLATION_CYCLE = ReasonCode.of("CFG-INTERPOLATION-CYCLE");
    public static final ReasonCode CFG_INTERPOLATION_LIST = ReasonCode.of("CFG-INTERPOLATION-LIST");
    public static final ReasonCode CFG_INTERPOLATION_SECRET = ReasonCode.of("CFG-INTERPOLATION-SECRET");
    public static final ReasonCode CFG_INTERPOLATION_UNDEFINED = ReasonCode.of("CFG-INTERPOLATION-UNDEFINED");
    public static final ReasonCode CFG_KEY_NOT_APPLICABLE = ReasonCode.of("CFG-KEY-NOT-APPLICABLE");
    public static final ReasonCode CFG_KEY_OVERRIDDEN = ReasonCode.of("CFG-KEY-OVERRIDDEN");
    public static final ReasonCode CFG_KEY_REQUIRED = ReasonCode.of("CFG-KEY-REQUIRED");
    public static final ReasonCode CFG_KEY_RESERVED = ReasonCode.of("CFG-KEY-RESERVED");
    public static final ReasonCode CFG_KEYS_CONTRADICT = ReasonCode.of("CFG-KEYS-CONTRADICT");
    public static final ReasonCode CFG_KEYS_EXCLUSIVE = ReasonCode.of("CFG-KEYS-EXCLUSIVE");
    public static final ReasonCode CFG_LOCATION_ABSOLUTE_IN_OUTPUT = ReasonCode.of("CFG-LOCATION-ABSOLUTE-IN-OUTPUT");
    public static final ReasonCode CFG_NAMING_PATTERN_COLLISION = ReasonCode.of("CFG-NAMING-PATTERN-COLLISION");
    public static final ReasonCode CFG_OUTPUT_EQUALS_SOURCE = ReasonCode.of("CFG-OUTPUT-EQUALS-SOURCE");
    public static final ReasonCode CFG_OUTPUT_INSIDE_SOURCE = ReasonCode.of("CFG-OUTPUT-INSIDE-SOURCE");
    public static final ReasonCode CFG_PATH_BACKSLASH_SUSPECT = ReasonCode.of("CFG-PATH-BACKSLASH-SUSPECT");
    public static final ReasonCode CFG_PATH_DUPLICATE = ReasonCode.of("CFG-PATH-DUPLICATE");
    /**
     * CFG-PATH-NO-MATCH sorts ahead of the five CFG-PATH-NOT- codes because, right after "NO", the
     * hyphen ranks below the letter T. A new PATH code finds its place by the same comparison.
     */
    public static final ReasonCode CFG_PATH_NO_MATCH = ReasonCode.of("CFG-PATH-NO-MATCH");
    public static final ReasonCode CFG_PATH_NOT_CLASSPATH_ENTRY = ReasonCode.of("CFG-PATH-NOT-CLASSPATH-ENTRY");
    public static final ReasonCode CFG_PATH_NOT_DIRECTORY = ReasonCode.of("CFG-PATH-NOT-DIRECTORY");
    public static final ReasonCode CFG_PATH_NOT_FOUND = ReasonCode.of("CFG-PATH-NOT-FOUND");
    public static final ReasonCode CFG_PATH_NOT_READABLE = ReasonCode.of("CFG-PATH-NOT-READABLE");
    public static final ReasonCode CFG_PATH_NOT_WRITABLE = ReasonCode.of("CFG-PATH-NOT-WRITABLE");
    public static final ReasonCode CFG_PATH_SYNTAX = ReasonCode.of("CFG-PATH-SYNTAX");
    public static final ReasonCode CFG_PROPERTIES_SEPARATOR = ReasonCode.of("CFG-PROPERTIES-SEPARATOR");
    public static final ReasonCode CFG_PROPERTIES_SYNTAX = ReasonCode.of("CFG-PROPERTIES-SYNTAX");
    public static final ReasonCode CFG_SECRET_UNUSED = ReasonCode.of("CFG-SECRET-UNUSED");
    public static final ReasonCode CFG_SECRET_WRITTEN_TO_FILE = ReasonCode.of("CFG-SECRET-WRITTEN-TO-FILE");
    public static final ReasonCode CFG_SOURCE_ENCODING_DEFAULTED = ReasonCode.of("CFG-SOURCE-ENCODING-DEFAULTED");
    public static final ReasonCode CFG_UNKNOWN_KEY = ReasonCode.of("CFG-UNKNOWN-KEY");
    public static final ReasonCode CFG_VALUE_ALIAS_TYPO = ReasonCode.of("CFG-VALUE-ALIAS-TYPO");
    public static final ReasonCode CFG_VALUE_INVALID = ReasonCode.of("CFG-VALUE-INVALID");
    public static final ReasonCode CFG_VALUE_UNSUPPORTED = ReasonCode.of("CFG-VALUE-UNSUPPORTED");
    public static final ReasonCode CFG_XML_DOCTYPE_FORBIDDEN = ReasonCode.of("CFG-XML-DOCTYPE-FORBIDDEN");
    public static final ReasonCode CFG_XML_MALFORMED = ReasonCode.of("CFG-XML-MALFORMED");
    public static final ReasonCode CFG_XML_SCHEMA = ReasonCode.of("CFG-XML-SCHEMA");
    public static final ReasonCode CFG_XML_VERSION_UNSUPPORTED = ReasonCode.of("CFG-XML-VERSION-UNSUPPORTED");

    /**
     * The nine IN codes follow the CFG block directly in DEFINITION_TABLE, even though ENC,
     * declared next, would come first alphabetically. The order between blocks is therefore the
     * declaration order, not the alphabet, and anything reading a table by position sees exactly
     * that order.
     */
    public static final ReasonCode IN_FILE_TOO_LARGE = ReasonCode.of("IN-FILE-TOO-LARGE");
    public static final ReasonCode IN_LOW_ANALYSIS_RATE = ReasonCode.of("IN-LOW-ANALYSIS-RATE");
    public static final ReasonCode IN_NO_SOURCES = ReasonCode.of("IN-NO-SOURCES");
    public static final ReasonCode IN_PATH_MISSING = ReasonCode.of("IN-PATH-MISSING");
    public static final ReasonCode IN_SOURCE_ROOT_MISSING = ReasonCode.of("IN-SOURCE-ROOT-MISSING");
    public static final ReasonCode IN_SQLMAP_ZERO_FILES = ReasonCode.of("IN-SQLMAP-ZERO-FILES");
    public static final ReasonCode IN_WILDCARD_ZERO_MATCH = ReasonCode.of("IN-WILDCARD-ZERO-MATCH");
    public static final ReasonCode IN_ZERO_TARGETS = ReasonCode.of("IN-ZERO-TARGETS");
    public static final ReasonCode IN_ZERO_TYPES = ReasonCode.of("IN-ZERO-TYPES");

    /**
     * The six ENC codes sit after IN in DEFINITION_TABLE. ENC-LITERAL-CORRUPT precedes ENC-LOSSY
     * because the whole string is compared and "LI" ranks below "LO".
     */
    public static final ReasonCode ENC_BOM_OVERRIDES_CONFIG = ReasonCode.of("ENC-BOM-OVERRIDES-CONFIG");
    public static final ReasonCode ENC_CHARSET_UNAVAILABLE = ReasonCode.of("ENC-CHARSET-UNAVAILABLE");
    public static final ReasonCode ENC_LITERAL_CORRUPT = ReasonCode.of("ENC-LITERAL-CORRUPT");
    public static final ReasonCode ENC_LOSSY = ReasonCode.of("ENC-LOSSY");
    public static final ReasonCode ENC_MISMATCH_RECOVERED = ReasonCode.of("ENC-MISMATCH-RECOVERED");
    public static final ReasonCode ENC_TRAILING_CONTROL = ReasonCode.of("ENC-TRAILING-CONTROL");

    /**
     * PARSE_BODY_UNAVAILABLE and BR_BODY_UNAVAILABLE share the tail BODY-UNAVAILABLE but carry
     * different strings. A comparison on the full code keeps them apart, while a match on the tail
     * alone would treat them as one. The nine PARSE codes follow ENC in DEFINITION_TABLE.
     */
    public static final ReasonCode PARSE_BODY_UNAVAILABLE = ReasonCode.of("PARSE-BODY-UNAVAILABLE");
    public static final ReasonCode PARSE_DEGRADED_TO_SIGNATURE = ReasonCode.of("PARSE-DEGRADED-TO-SIGNATURE");
    public static final ReasonCode PARSE_INTERNAL = ReasonCode.of("PARSE-INTERNAL");
    public static final ReasonCode PARSE_LEGACY_IDENT_REWRITTEN = ReasonCode.of("PARSE-LEGACY-IDENT-REWRITTEN");
    public static final ReasonCode PARSE_LEVEL_ABOVE_MAX = ReasonCode.of("PARSE-LEVEL-ABOVE-MAX");
    public static final ReasonCode PARSE_LEVEL_FALLBACK = ReasonCode.of("PARSE-LEVEL-FALLBACK");
    public static final ReasonCode PARSE_LOWERING_UNSUPPORTED = ReasonCode.of("PARSE-LOWERING-UNSUPPORTED");
    public static final ReasonCode PARSE_SKIPPED = ReasonCode.of("PARSE-SKIPPED");
    public static final ReasonCode PARSE_SYNTAX = ReasonCode.of("PARSE-SYNTAX");

    /**
     * The ten CLS codes follow PARSE in DEFINITION_TABLE. CLS_CODE_UNREADABLE and
     * CLS_ENTRY_UNREADABLE share a tail yet are not adjacent. Ordering goes by the whole string,
     * so CLS_DUPLICATE_TYPE falls between them: C, D and E in turn.
     */
    public static final ReasonCode CLS_CODE_UNREADABLE = ReasonCode.of("CLS-CODE-UNREADABLE");
    public static final ReasonCode CLS_DUPLICATE_TYPE = ReasonCode.of("CLS-DUPLICATE-TYPE");
    public static final ReasonCode CLS_ENTRY_UNREADABLE = ReasonCode.of("CLS-ENTRY-UNREADABLE");
    public static final ReasonCode CLS_JDK_FALLBACK_RUNTIME = ReasonCode.of("CLS-JDK-FALLBACK-RUNTIME");
    public static final ReasonCode CLS_MALFORMED = ReasonCode.of("CLS-MALFORMED");
    public static final ReasonCode CLS_NESTED_ARCHIVE_UNSUPPORTED = ReasonCode.of("CLS-NESTED-ARCHIVE-UNSUPPORTED");
    public static final ReasonCode CLS_NO_BUILD_PATH = ReasonCode.of("CLS-NO-BUILD-PATH");
    public static final ReasonCode CLS_STATIC_INIT_UNRECOGNIZED = ReasonCode.of("CLS-STATIC-INIT-UNRECOGNIZED");
    public static final ReasonCode CLS_VALUE_FROM_BYTECODE = ReasonCode.of("CLS-VALUE-FROM-BYTECODE");
    public static final ReasonCode CLS_VERSION_TOO_NEW = ReasonCode.of("CLS-VERSION-TOO-NEW");

    /**
     * The TYPE block holds four codes. Codes such as SYN_TYPE_UNKNOWN or SYN_TYPE_UNRESOLVED
     * contain the word TYPE but begin with "SYN-". A filter on the leading "TYPE-" therefore picks
     * up exactly these four and nothing from the SYN block.
     */
    public static final ReasonCode TYPE_AMBIGUOUS = ReasonCode.of("TYPE-AMBIGUOUS");
    public static final ReasonCode TYPE_NOT_FOUND = ReasonCode.of("TYPE-NOT-FOUND");
    public static final ReasonCode TYPE_RESOLVED_WITH_UNKNOWN_SUPERTYPE = ReasonCode.of("TYPE-RESOLVED-WITH-UNKNOWN-SUPERTYPE");
    public static final ReasonCode TYPE_UNRESOLVED_PARTIAL_CLASSPATH = ReasonCode.of("TYPE-UNRESOLVED-PARTIAL-CLASSPATH");

    /**
     * The eight MATCH codes follow TYPE in DEFINITION_TABLE. MATCH_DUPLICATE_TYPE and
     * CLS_DUPLICATE_TYPE differ only in their prefix, so both are separate entries in the same
     * table, and a lookup by full string finds just one of them.
     */
    public static final ReasonCode MATCH_CLASS_ONLY_METHOD = ReasonCode.of("MATCH-CLASS-ONLY-METHOD");
    public static final ReasonCode MATCH_CONSTANT_DIFF = ReasonCode.of("MATCH-CONSTANT-DIFF");
    public static final ReasonCode MATCH_DUPLICATE_TYPE = ReasonCode.of("MATCH-DUPLICATE-TYPE");
    public static final ReasonCode MATCH_INLINED_CONSTANT_ABSENT = ReasonCode.of("MATCH-INLINED-CONSTANT-ABSENT");
    public static final ReasonCode MATCH_METHOD_NOT_IN_CLASS = ReasonCode.of("MATCH-METHOD-NOT-IN-CLASS");
    public static final ReasonCode MATCH_NO_CLASS = ReasonCode.of("MATCH-NO-CLASS");
    public static final ReasonCode MATCH_SWITCH_KEYS_DIFF = ReasonCode.of("MATCH-SWITCH-KEYS-DIFF");
    public static final ReasonCode MATCH_UNKNOWN = ReasonCode.of("MATCH-UNKNOWN");

    /**
     * The BR block is the largest, 37 codes, and keeps the same ascending order. A code's
     * neighbours here are therefore its alphabetical neighbours, whatever they relate to. For
     * example, BR_IN_CATCH_BLOCK sits before BR_INLINE_SKIPPED because "IN-" ranks below "INL",
     * and BR_INLINE_SKIPPED sits before BR_INSTANCEOF_UNVERIFIED because L ranks below S.
     */
    public static final ReasonCode BR_BODY_UNAVAILABLE = ReasonCode.of("BR-BODY-UNAVAILABLE");
    public static final ReasonCode BR_BOUNDARY_OVERFLOW = ReasonCode.of("BR-BOUNDARY-OVERFLOW");
    public static final ReasonCode BR_CENSUS_MISMATCH = ReasonCode.of("BR-CENSUS-MISMATCH");
    public static final ReasonCode BR_CENSUS_UNAVAILABLE = ReasonCode.of("BR-CENSUS-UNAVAILABLE");
    public static final ReasonCode BR_COMPOSE_MULTI_INPUT = ReasonCode.of("BR-COMPOSE-MULTI-INPUT");
    public static final ReasonCode BR_COMPOSE_NO_SOLUTION = ReasonCode.of("BR-COMPOSE-NO-SOLUTION");
    public static final ReasonCode BR_CONSTANT_CONDITION = ReasonCode.of("BR-CONSTANT-CONDITION");
    public static final ReasonCode BR_ENUM_TYPE_UNKNOWN = ReasonCode.of("BR-ENUM-TYPE-UNKNOWN");
    public static final ReasonCode BR_FIELD_COMPARAND = ReasonCode.of("BR-FIELD-COMPARAND");
    public static final ReasonCode BR_FIELD_SUBJECT = ReasonCode.of("BR-FIELD-SUBJECT");
    public static final ReasonCode BR_IN_CATCH_BLOCK = ReasonCode.of("BR-IN-CATCH-BLOCK");
    public static final ReasonCode BR_INLINE_SKIPPED = ReasonCode.of("BR-INLINE-SKIPPED");
    public static final ReasonCode BR_INSTANCEOF_UNVERIFIED = ReasonCode.of("BR-INSTANCEOF-UNVERIFIED");
    public static final ReasonCode BR_LOCAL_REASSIGNED = ReasonCode.of("BR-LOCAL-REASSIGNED");
    public static final ReasonCode BR_LOOP_BOUND_FORM = ReasonCode.of("BR-LOOP-BOUND-FORM");
    public static final ReasonCode BR_MAP_KEY_DYNAMIC = ReasonCode.of("BR-MAP-KEY-DYNAMIC");
    /**
     * The five codes that start with "BR-OOS-" stay together only because of the sort. They fall
     * between BR-MAP-KEY-DYNAMIC and BR-OPAQUE-REGION, since "OO" ranks below "OP"; nothing else
     * groups them.
     */
    public static final ReasonCode BR_OOS_ASSERT = ReasonCode.of("BR-OOS-ASSERT");
    public static final ReasonCode BR_OOS_CONSTANT_CONDITION = ReasonCode.of("BR-OOS-CONSTANT-CONDITION");
    public static final ReasonCode BR_OOS_EXCEPTION_PATH = ReasonCode.of("BR-OOS-EXCEPTION-PATH");
    public static final ReasonCode BR_OOS_LOOP_RUNTIME = ReasonCode.of("BR-OOS-LOOP-RUNTIME");
    public static final ReasonCode BR_OOS_NESTED_BODY = ReasonCode.of("BR-OOS-NESTED-BODY");
    public static final ReasonCode BR_OPAQUE_REGION = ReasonCode.of("BR-OPAQUE-REGION");
    public static final ReasonCode BR_PARAM_REASSIGNED = ReasonCode.of("BR-PARAM-REASSIGNED");
    public static final ReasonCode BR_PARAM_VS_PARAM = ReasonCode.of("BR-PARAM-VS-PARAM");
    public static final ReasonCode BR_PATH_TOO_DEEP = ReasonCode.of("BR-PATH-TOO-DEEP");
    public static final ReasonCode BR_PATTERN_UNSUPPORTED = ReasonCode.of("BR-PATTERN-UNSUPPORTED");
    public static final ReasonCode BR_PREDICATE_UNKNOWN = ReasonCode.of("BR-PREDICATE-UNKNOWN");
    public static final ReasonCode BR_RANGE_NO_NEIGHBOR = ReasonCode.of("BR-RANGE-NO-NEIGHBOR");
    public static final ReasonCode BR_RUNTIME_VALUE = ReasonCode.of("BR-RUNTIME-VALUE");
    public static final ReasonCode BR_SIZE_COMPARE = ReasonCode.of("BR-SIZE-COMPARE");
    public static final ReasonCode BR_SUBJECT_COMPUTED = ReasonCode.of("BR-SUBJECT-COMPUTED");
    public static final ReasonCode BR_SUBJECT_TYPE_UNKNOWN = ReasonCode.of("BR-SUBJECT-TYPE-UNKNOWN");
    public static final ReasonCode BR_SUBJECT_UNRESOLVED = ReasonCode.of("BR-SUBJECT-UNRESOLVED");
    public static final ReasonCode BR_SWITCH_EXHAUSTIVE = ReasonCode.of("BR-SWITCH-EXHAUSTIVE");
    public static final ReasonCode BR_SWITCH_GUARD = ReasonCode.of("BR-SWITCH-GUARD");
    public static final ReasonCode BR_TRANSFORM_NOT_FIXPOINT = ReasonCode.of("BR-TRANSFORM-NOT-FIXPOINT");
    public static final ReasonCode BR_UNSUPPORTED_FORM = ReasonCode.of("BR-UNSUPPORTED-FORM");

    /**
     * The 13 CONST codes follow BR in DEFINITION_TABLE. CONST-INACCESSIBLE precedes the two
     * CONST-INLINE- codes because "INA" ranks below "INL". CONST_VALUE_SET and
     * CLS_VALUE_FROM_BYTECODE both contain VALUE, but their differing prefixes keep them in
     * separate blocks.
     */
    public static final ReasonCode CONST_COMPOSE_CONDITIONAL = ReasonCode.of("CONST-COMPOSE-CONDITIONAL");
    public static final ReasonCode CONST_COMPOSE_LIMIT = ReasonCode.of("CONST-COMPOSE-LIMIT");
    public static final ReasonCode CONST_COMPOSE_LOOP = ReasonCode.of("CONST-COMPOSE-LOOP");
    public static final ReasonCode CONST_ENUM_UNVERIFIED = ReasonCode.of("CONST-ENUM-UNVERIFIED");
    public static final ReasonCode CONST_FOLD_ERROR = ReasonCode.of("CONST-FOLD-ERROR");
    public static final ReasonCode CONST_INACCESSIBLE = ReasonCode.of("CONST-INACCESSIBLE");
    public static final ReasonCode CONST_INLINE_CANDIDATES = ReasonCode.of("CONST-INLINE-CANDIDATES");
    public static final ReasonCode CONST_INLINE_MATCHED = ReasonCode.of("CONST-INLINE-MATCHED");
    public static final ReasonCode CONST_NOT_FOUND = ReasonCode.of("CONST-NOT-FOUND");
    public static final ReasonCode CONST_UNRESOLVED = ReasonCode.of("CONST-UNRESOLVED");
    public static final ReasonCode CONST_VALUE_SET = ReasonCode.of("CONST-VALUE-SET");
    public static final ReasonCode CONST_VALUE_UNKNOWN = ReasonCode.of("CONST-VALUE-UNKNOWN");
    public static final ReasonCode CONST_VIA_ACCESSOR = ReasonCode.of("CONST-VIA-ACCESSOR");

    /**
     * Of the 34 SQL constants in the class, 33 are declared in this block and listed in
     * DEFINITION_TABLE. The remaining one, SQL_XML_ENTITY_UNRESOLVED, is declared further down and
     * listed only in DECISION_TABLE_DEFINED. A prefix therefore does not tell which table holds a
     * code; only the two list initializers decide that.
     */
    public static final ReasonCode SQL_ANNOTATION_NOT_CONSTANT = ReasonCode.of("SQL-ANNOTATION-NOT-CONSTANT");
    public static final ReasonCode SQL_BIND_COMPUTED = ReasonCode.of("SQL-BIND-COMPUTED");
    public static final ReasonCode SQL_CENSUS_MISMATCH = ReasonCode.of("SQL-CENSUS-MISMATCH");
    public static final ReasonCode SQL_COMPARE_PROPERTY = ReasonCode.of("SQL-COMPARE-PROPERTY");
    public static final ReasonCode SQL_DATABASEID_UNMAPPED = ReasonCode.of("SQL-DATABASEID-UNMAPPED");
    public static final ReasonCode SQL_DUPLICATE_ID = ReasonCode.of("SQL-DUPLICATE-ID");
    public static final ReasonCode SQL_EXTERNAL_ENTITY_BLOCKED = ReasonCode.of("SQL-EXTERNAL-ENTITY-BLOCKED");
    /**
     * The three "SQL-IBATIS1-" codes sort ahead of the "SQL-INCLUDE-" codes because B ranks below
     * N. The digit 1 stays in the string exactly as it appears in the field name.
     */
    public static final ReasonCode SQL_IBATIS1_ELEMENT_UNSUPPORTED = ReasonCode.of("SQL-IBATIS1-ELEMENT-UNSUPPORTED");
    public static final ReasonCode SQL_IBATIS1_GUIDE_BASED = ReasonCode.of("SQL-IBATIS1-GUIDE-BASED");
    public static final ReasonCode SQL_IBATIS1_PARAMETER_MAP_UNRESOLVED = ReasonCode.of("SQL-IBATIS1-PARAMETER-MAP-UNRESOLVED");
    public static final ReasonCode SQL_INCLUDE_CYCLE = ReasonCode.of("SQL-INCLUDE-CYCLE");
    public static final ReasonCode SQL_INCLUDE_NOT_FOUND = ReasonCode.of("SQL-INCLUDE-NOT-FOUND");
    public static final ReasonCode SQL_INCLUDE_PROPERTY = ReasonCode.of("SQL-INCLUDE-PROPERTY");
    public static final ReasonCode SQL_NO_STATEMENTS = ReasonCode.of("SQL-NO-STATEMENTS");
    public static final ReasonCode SQL_NOT_SQLMAP = ReasonCode.of("SQL-NOT-SQLMAP");
    public static final ReasonCode SQL_OGNL_CHAR_LITERAL = ReasonCode.of("SQL-OGNL-CHAR-LITERAL");
    public static final ReasonCode SQL_OGNL_DATABASEID = ReasonCode.of("SQL-OGNL-DATABASEID");
    public static final ReasonCode SQL_OGNL_NUMERIC_EMPTY = ReasonCode.of("SQL-OGNL-NUMERIC-EMPTY");
    public static final ReasonCode SQL_OGNL_SYNTAX = ReasonCode.of("SQL-OGNL-SYNTAX");
    public static final ReasonCode SQL_OGNL_TRUTHINESS = ReasonCode.of("SQL-OGNL-TRUTHINESS");
    public static final ReasonCode SQL_OGNL_UNSUPPORTED = ReasonCode.of("SQL-OGNL-UNSUPPORTED");
    public static final ReasonCode SQL_OOS_DATABASEID = ReasonCode.of("SQL-OOS-DATABASEID");
    public static final ReasonCode SQL_PARAM_TYPE_UNKNOWN = ReasonCode.of("SQL-PARAM-TYPE-UNKNOWN");
    public static final ReasonCode SQL_PLACEHOLDER_UNBALANCED = ReasonCode.of("SQL-PLACEHOLDER-UNBALANCED");
    public static final ReasonCode SQL_PRESENCE_FIXED = ReasonCode.of("SQL-PRESENCE-FIXED");
    public static final ReasonCode SQL_PROVIDER_UNSUPPORTED = ReasonCode.of("SQL-PROVIDER-UNSUPPORTED");
    public static final ReasonCode SQL_SCRIPT_MALFORMED = ReasonCode.of("SQL-SCRIPT-MALFORMED");
    public static final ReasonCode SQL_TAG_MALFORMED = ReasonCode.of("SQL-TAG-MALFORMED");
    public static final ReasonCode SQL_TAG_UNKNOWN = ReasonCode.of("SQL-TAG-UNKNOWN");
    public static final ReasonCode SQL_VALUE_TYPE_ASSUMED = ReasonCode.of("SQL-VALUE-TYPE-ASSUMED");
    public static final ReasonCode SQL_VALUE_TYPE_MISMATCH = ReasonCode.of("SQL-VALUE-TYPE-MISMATCH");
    public static final ReasonCode SQL_VALUE_TYPE_UNSUPPORTED = ReasonCode.of("SQL-VALUE-TYPE-UNSUPPORTED");
    /**
     * SQL_XML_MALFORMED and CFG_XML_MALFORMED share the tail XML-MALFORMED yet are distinct codes
     * in different blocks. SQL_XML_MALFORMED is the last SQL entry of DEFINITION_TABLE.
     */
    public static final ReasonCode SQL_XML_MALFORMED = ReasonCode.of("SQL-XML-MALFORMED");

    /**
     * The 24 LINK codes follow SQL in DEFINITION_TABLE. LINK-MAP-KEY-DYNAMIC precedes
     * LINK-MAPPER-NO-STATEMENT because the hyphen after "MAP" ranks below P. LINK_MAP_KEY_DYNAMIC
     * and BR_MAP_KEY_DYNAMIC carry different strings and stay separate entries.
     */
    public static final ReasonCode LINK_AMBIGUOUS_ID = ReasonCode.of("LINK-AMBIGUOUS-ID");
    public static final ReasonCode LINK_CALL_IN_NESTED_BODY = ReasonCode.of("LINK-CALL-IN-NESTED-BODY");
    public static final ReasonCode LINK_DYNAMIC_ID = ReasonCode.of("LINK-DYNAMIC-ID");
    public static final ReasonCode LINK_ESCAPED_OBJECT = ReasonCode.of("LINK-ESCAPED-OBJECT");
    public static final ReasonCode LINK_FIXED_VALUE = ReasonCode.of("LINK-FIXED-VALUE");
    public static final ReasonCode LINK_IBATIS1_ARGUMENT_FORM_UNKNOWN = ReasonCode.of("LINK-IBATIS1-ARGUMENT-FORM-UNKNOWN");
    public static final ReasonCode LINK_IBATIS1_MAPPED_STATEMENT_UNTRACED = ReasonCode.of("LINK-IBATIS1-MAPPED-STATEMENT-UNTRACED");
    public static final ReasonCode LINK_ID_CONSTANT_UNKNOWN = ReasonCode.of("LINK-ID-CONSTANT-UNKNOWN");
    public static final ReasonCode LINK_ID_FROM_PARAMETER = ReasonCode.of("LINK-ID-FROM-PARAMETER");
    public static final ReasonCode LINK_MAP_KEY_DYNAMIC = ReasonCode.of("LINK-MAP-KEY-DYNAMIC");
    public static final ReasonCode LINK_MAPPER_NO_STATEMENT = ReasonCode.of("LINK-MAPPER-NO-STATEMENT");
    public static final ReasonCode LINK_MAPPER_OVERLOAD = ReasonCode.of("LINK-MAPPER-OVERLOAD");
    public static final ReasonCode LINK_NO_PARAMETER = ReasonCode.of("LINK-NO-PARAMETER");
    public static final ReasonCode LINK_PARAM_NAME_UNKNOWN = ReasonCode.of("LINK-PARAM-NAME-UNKNOWN");
    public static final ReasonCode LINK_PARAM_TYPE_MISMATCH = ReasonCode.of("LINK-PARAM-TYPE-MISMATCH");
    public static final ReasonCode LINK_PARAM_TYPE_UNKNOWN = ReasonCode.of("LINK-PARAM-TYPE-UNKNOWN");
    public static final ReasonCode LINK_PARAM_UNTRACEABLE = ReasonCode.of("LINK-PARAM-UNTRACEABLE");
    public static final ReasonCode LINK_PROPERTY_NOT_FOUND = ReasonCode.of("LINK-PROPERTY-NOT-FOUND");
    public static final ReasonCode LINK_PROPERTY_UNVERIFIED = ReasonCode.of("LINK-PROPERTY-UNVERIFIED");
    public static final ReasonCode LINK_STATEMENT_NOT_FOUND = ReasonCode.of("LINK-STATEMENT-NOT-FOUND");
    public static final ReasonCode LINK_STATEMENT_UNKNOWN = ReasonCode.of("LINK-STATEMENT-UNKNOWN");
    public static final ReasonCode LINK_UNRECOGNIZED_CALL = ReasonCode.of("LINK-UNRECOGNIZED-CALL");
    public static final ReasonCode LINK_VALUE_UNTRACEABLE = ReasonCode.of("LINK-VALUE-UNTRACEABLE");
    public static final ReasonCode LINK_ZERO_LINKED = ReasonCode.of("LINK-ZERO-LINKED");

    /**
     * The 27 SYN codes declared in this block follow LINK in DEFINITION_TABLE.
     * SYN-NO-TARGET-METHODS precedes SYN-NONNULL-UNAVAILABLE because the hyphen after "NO" ranks
     * below N, the same rule that ordered the PATH codes in the CFG block.
     */
    public static final ReasonCode SYN_ABSTRACT_NO_SUBCLASS = ReasonCode.of("SYN-ABSTRACT-NO-SUBCLASS");
    public static final ReasonCode SYN_ARGUMENT_NULL = ReasonCode.of("SYN-ARGUMENT-NULL");
    public static final ReasonCode SYN_CASE_CONTRADICTION = ReasonCode.of("SYN-CASE-CONTRADICTION");
    public static final ReasonCode SYN_CASE_TRUNCATED = ReasonCode.of("SYN-CASE-TRUNCATED");
    public static final ReasonCode SYN_DECLARED_TYPE_ADJUSTED = ReasonCode.of("SYN-DECLARED-TYPE-ADJUSTED");
    public static final ReasonCode SYN_EXTERNAL_RESOURCE = ReasonCode.of("SYN-EXTERNAL-RESOURCE");
    public static final ReasonCode SYN_HARNESS_EXCLUDES_MAPPER = ReasonCode.of("SYN-HARNESS-EXCLUDES-MAPPER");
    public static final ReasonCode SYN_INSTANTIATION_CYCLE = ReasonCode.of("SYN-INSTANTIATION-CYCLE");
    public static final ReasonCode SYN_INSTANTIATION_DEPTH = ReasonCode.of("SYN-INSTANTIATION-DEPTH");
    public static final ReasonCode SYN_INTERFACE_NO_IMPL = ReasonCode.of("SYN-INTERFACE-NO-IMPL");
    public static final ReasonCode SYN_MAIN_EXIT = ReasonCode.of("SYN-MAIN-EXIT");
    public static final ReasonCode SYN_MANDATORY_EXCEEDS_CAP = ReasonCode.of("SYN-MANDATORY-EXCEEDS-CAP");
    public static final ReasonCode SYN_MOCK_UNAVAILABLE = ReasonCode.of("SYN-MOCK-UNAVAILABLE");
    public static final ReasonCode SYN_NO_ACCESSIBLE_CONSTRUCTOR = ReasonCode.of("SYN-NO-ACCESSIBLE-CONSTRUCTOR");
    public static final ReasonCode SYN_NO_TARGET_METHODS = ReasonCode.of("SYN-NO-TARGET-METHODS");
    public static final ReasonCode SYN_NONNULL_UNAVAILABLE = ReasonCode.of("SYN-NONNULL-UNAVAILABLE");
    public static final ReasonCode SYN_PLACEHOLDER_OVERFLOW = ReasonCode.of("SYN-PLACEHOLDER-OVERFLOW");
    public static final ReasonCode SYN_PROPERTY_UNSETTABLE = ReasonCode.of("SYN-PROPERTY-UNSETTABLE");
    public static final ReasonCode SYN_REACH_UNDETERMINED = ReasonCode.of("SYN-REACH-UNDETERMINED");
    public static final ReasonCode SYN_SETTER_UNVERIFIED = ReasonCode.of("SYN-SETTER-UNVERIFIED");
    public static final ReasonCode SYN_STATEMENT_NOT_CALLED = ReasonCode.of("SYN-STATEMENT-NOT-CALLED");
    public static final ReasonCode SYN_SUBSTITUTE_EMPTY = ReasonCode.of("SYN-SUBSTITUTE-EMPTY");
    public static final ReasonCode SYN_TYPE_INACCESSIBLE = ReasonCode.of("SYN-TYPE-INACCESSIBLE");
    public static final ReasonCode SYN_TYPE_NAME_RESERVED = ReasonCode.of("SYN-TYPE-NAME-RESERVED");
    public static final ReasonCode SYN_TYPE_UNKNOWN = ReasonCode.of("SYN-TYPE-UNKNOWN");
    /**
     * SYN_TYPE_UNRESOLVED is listed in DEFINITION_TABLE. SYN_TYPE_UNRESOLVED_IMPORT_CARRIED, whose
     * string starts with this one's full string, is declared at the end of the class and listed
     * only in DECISION_TABLE_DEFINED. A test by string prefix would match both, whereas comparing
     * whole strings keeps them apart.
     */
    public static final ReasonCode SYN_TYPE_UNRESOLVED = ReasonCode.of("SYN-TYPE-UNRESOLVED");
    public static final ReasonCode SYN_TYPEVAR_UNBOUND = ReasonCode.of("SYN-TYPEVAR-UNBOUND");

    /**
     * The ten GEN codes follow SYN in DEFINITION_TABLE. GEN-NAME-CASE-CONFLICT precedes
     * GEN-NAME-CONFLICT because, after the shared "GEN-NAME-C", the letter A ranks below O.
     * GEN-COMPILE-CHECK-FAILED and GEN-COMPILE-CHECK-SKIPPED stay adjacent for the same reason.
     */
    public static final ReasonCode GEN_CHARSET_ESCAPED = ReasonCode.of("GEN-CHARSET-ESCAPED");
    public static final ReasonCode GEN_COMPILE_CHECK_FAILED = ReasonCode.of("GEN-COMPILE-CHECK-FAILED");
    public static final ReasonCode GEN_COMPILE_CHECK_SKIPPED = ReasonCode.of("GEN-COMPILE-CHECK-SKIPPED");
    public static final ReasonCode GEN_DIALECT_JDK_MISMATCH = ReasonCode.of("GEN-DIALECT-JDK-MISMATCH");
    public static final ReasonCode GEN_IMPORT_CONFLICT = ReasonCode.of("GEN-IMPORT-CONFLICT");
    public static final ReasonCode GEN_NAME_CASE_CONFLICT = ReasonCode.of("GEN-NAME-CASE-CONFLICT");
    public static final ReasonCode GEN_NAME_CONFLICT = ReasonCode.of("GEN-NAME-CONFLICT");
    public static final ReasonCode GEN_PATTERN_INVALID = ReasonCode.of("GEN-PATTERN-INVALID");
    public static final ReasonCode GEN_SYNTAX_CHECK_FAILED = ReasonCode.of("GEN-SYNTAX-CHECK-FAILED");
    public static final ReasonCode GEN_SYNTAX_NOT_ALLOWED = ReasonCode.of("GEN-SYNTAX-NOT-ALLOWED");

    /**
     * The 31 FW codes declared in this block follow GEN in DEFINITION_TABLE. The FW_COMPAT_CR_*
     * constants of CompatibilityRules are declared near the end and listed only in DECISION_TABLE_DEFINED.
     * FW_MAPPER_NEEDS_CONTEXT and SCOPE_MAPPER_NEEDS_CONTEXT share their tail but are separate
     * codes in separate tables.
     */
    public static final ReasonCode FW_BEAN_UNKNOWN = ReasonCode.of("FW-BEAN-UNKNOWN");
    public static final ReasonCode FW_BEANXML_IMPORT_NOT_FOUND = ReasonCode.of("FW-BEANXML-IMPORT-NOT-FOUND");
    public static final ReasonCode FW_BEANXML_PLACEHOLDER = ReasonCode.of("FW-BEANXML-PLACEHOLDER");
    public static final ReasonCode FW_BEANXML_READ_FAILED = ReasonCode.of("FW-BEANXML-READ-FAILED");
    public static final ReasonCode FW_BOOT_CONTEXT_LOCATIONS_IGNORED_FOR_HARNESS = ReasonCode.of("FW-BOOT-CONTEXT-LOCATIONS-IGNORED-FOR-HARNESS");
    public static final ReasonCode FW_BOOT_MAINCLASS_AMBIGUOUS = ReasonCode.of("FW-BOOT-MAINCLASS-AMBIGUOUS");
    public static final ReasonCode FW_BOOT_MAINCLASS_NOT_FOUND = ReasonCode.of("FW-BOOT-MAINCLASS-NOT-FOUND");
    public static final ReasonCode FW_BOOTCFG_NOT_FOUND = ReasonCode.of("FW-BOOTCFG-NOT-FOUND");
    public static final ReasonCode FW_BOOTCFG_PLACEHOLDER_UNRESOLVED = ReasonCode.of("FW-BOOTCFG-PLACEHOLDER-UNRESOLVED");
    public static final ReasonCode FW_BOOTCFG_PROFILE_EXPR_SKIPPED = ReasonCode.of("FW-BOOTCFG-PROFILE-EXPR-SKIPPED");
    public static final ReasonCode FW_BOOTCFG_READ_FAILED = ReasonCode.of("FW-BOOTCFG-READ-FAILED");
    public static final ReasonCode FW_COMPAT_NOT_EVALUATED = ReasonCode.of("FW-COMPAT-NOT-EVALUATED");
    public static final ReasonCode FW_CONFIG_OVERRIDES_DETECTION = ReasonCode.of("FW-CONFIG-OVERRIDES-DETECTION");
    public static final ReasonCode FW_CONFIGURED_UNVERIFIED = ReasonCode.of("FW-CONFIGURED-UNVERIFIED");
    public static final ReasonCode FW_CONTEXT_JNDI_DETECTED = ReasonCode.of("FW-CONTEXT-JNDI-DETECTED");
    public static final ReasonCode FW_GENERATION_UNSUPPORTED = ReasonCode.of("FW-GENERATION-UNSUPPORTED");
    public static final ReasonCode FW_HARNESS_DEGRADED = ReasonCode.of("FW-HARNESS-DEGRADED");
    public static final ReasonCode FW_HARNESS_MANUAL_SELECTED = ReasonCode.of("FW-HARNESS-MANUAL-SELECTED");
    public static final ReasonCode FW_HARNESS_REQUIREMENT_UNMET = ReasonCode.of("FW-HARNESS-REQUIREMENT-UNMET");
    public static final ReasonCode FW_IBATIS1_PARTIAL = ReasonCode.of("FW-IBATIS1-PARTIAL");
    public static final ReasonCode FW_JUNIT_BOTH_PRESENT = ReasonCode.of("FW-JUNIT-BOTH-PRESENT");
    public static final ReasonCode FW_JUNIT_DEFAULTED = ReasonCode.of("FW-JUNIT-DEFAULTED");
    public static final ReasonCode FW_JUNIT_JAR_MISSING = ReasonCode.of("FW-JUNIT-JAR-MISSING");
    /**
     * FW-JUNIT3-ONLY-FOUND comes after FW-JUNIT-JAR-MISSING. The character after "JUNIT" decides:
     * the hyphen sorts below the digit 3, so all "FW-JUNIT-" codes come first.
     */
    public static final ReasonCode FW_JUNIT3_ONLY_FOUND = ReasonCode.of("FW-JUNIT3-ONLY-FOUND");
    public static final ReasonCode FW_MAPPER_NEEDS_CONTEXT = ReasonCode.of("FW-MAPPER-NEEDS-CONTEXT");
    public static final ReasonCode FW_METHOD_NOT_ON_INTERFACE = ReasonCode.of("FW-METHOD-NOT-ON-INTERFACE");
    public static final ReasonCode FW_TARGETJDK_AUTO_NO_EVIDENCE = ReasonCode.of("FW-TARGETJDK-AUTO-NO-EVIDENCE");
    public static final ReasonCode FW_TX_UNKNOWN = ReasonCode.of("FW-TX-UNKNOWN");
    public static final ReasonCode FW_UNSUPPORTED_BOOT_LEGACY = ReasonCode.of("FW-UNSUPPORTED-BOOT-LEGACY");
    public static final ReasonCode FW_VERSION_CONFLICT = ReasonCode.of("FW-VERSION-CONFLICT");
    public static final ReasonCode FW_VERSION_MULTIPLE_SAME_GEN = ReasonCode.of("FW-VERSION-MULTIPLE-SAME-GEN");

    /**
     * The twelve DB codes follow FW in DEFINITION_TABLE. DATABASEID also appears inside
     * SQL_DATABASEID_UNMAPPED, SQL_OGNL_DATABASEID and SQL_OOS_DATABASEID, so searching for that
     * word alone spans both blocks. The leading "DB-" selects only these. "DB-DATABASEID-" sorts
     * before "DB-DATASOURCE-" because B ranks below S.
     */
    public static final ReasonCode DB_DATABASEID_ALL_VARIANTS = ReasonCode.of("DB-DATABASEID-ALL-VARIANTS");
    public static final ReasonCode DB_DATABASEID_OTHER_DB = ReasonCode.of("DB-DATABASEID-OTHER-DB");
    public static final ReasonCode DB_DATABASEID_UNRESOLVED = ReasonCode.of("DB-DATABASEID-UNRESOLVED");
    public static final ReasonCode DB_DATASOURCE_BEAN_AMBIGUOUS = ReasonCode.of("DB-DATASOURCE-BEAN-AMBIGUOUS");
    public static final ReasonCode DB_DATASOURCE_INFO_MISSING = ReasonCode.of("DB-DATASOURCE-INFO-MISSING");
    public static final ReasonCode DB_DATASOURCE_NOT_APPLICABLE = ReasonCode.of("DB-DATASOURCE-NOT-APPLICABLE");
    public static final ReasonCode DB_DRIVER_JAR_NOT_FOUND = ReasonCode.of("DB-DRIVER-JAR-NOT-FOUND");
    public static final ReasonCode DB_TYPE_CONFIG_OVERRIDES_INFERENCE = ReasonCode.of("DB-TYPE-CONFIG-OVERRIDES-INFERENCE");
    public static final ReasonCode DB_TYPE_CONFLICT = ReasonCode.of("DB-TYPE-CONFLICT");
    public static final ReasonCode DB_TYPE_INFERRED = ReasonCode.of("DB-TYPE-INFERRED");
    public static final ReasonCode DB_TYPE_UNKNOWN = ReasonCode.of("DB-TYPE-UNKNOWN");
    public static final ReasonCode DB_TYPE_UNSUPPORTED = ReasonCode.of("DB-TYPE-UNSUPPORTED");

    /**
     * The ten OUT codes follow DB in DEFINITION_TABLE. OUT_INSIDE_SOURCE_ROOT and
     * CFG_OUTPUT_INSIDE_SOURCE read alike but carry different strings. Note that "CFG-OUTPUT-"
     * does not begin with "OUT-", so a prefix filter for OUT never reaches the CFG entry.
     */
    public static final ReasonCode OUT_INSIDE_SOURCE_ROOT = ReasonCode.of("OUT-INSIDE-SOURCE-ROOT");
    public static final ReasonCode OUT_PATH_ESCAPE = ReasonCode.of("OUT-PATH-ESCAPE");
    public static final ReasonCode OUT_REPORT_WRITE_FAILED = ReasonCode.of("OUT-REPORT-WRITE-FAILED");
    public static final ReasonCode OUT_ROOT_UNWRITABLE = ReasonCode.of("OUT-ROOT-UNWRITABLE");
    public static final ReasonCode OUT_SKIPPED_NAME_CONFLICT = ReasonCode.of("OUT-SKIPPED-NAME-CONFLICT");
    public static final ReasonCode OUT_SKIPPED_NOT_GENERATED = ReasonCode.of("OUT-SKIPPED-NOT-GENERATED");
    public static final ReasonCode OUT_SKIPPED_USER_MODIFIED = ReasonCode.of("OUT-SKIPPED-USER-MODIFIED");
    public static final ReasonCode OUT_STALE_GENERATED = ReasonCode.of("OUT-STALE-GENERATED");
    public static final ReasonCode OUT_WRITE_FAILED = ReasonCode.of("OUT-WRITE-FAILED");
    public static final ReasonCode OUT_ZERO_GENERATED = ReasonCode.of("OUT-ZERO-GENERATED");

    /**
     * The 15 STORE codes follow OUT in DEFINITION_TABLE. The eleven "STORE-CACHE-" codes come
     * first because C ranks below D, O, Q and W. STORE_CACHE_WRITE_FAILED and STORE_WRITE_FAILED
     * are distinct strings, kept apart by the CACHE segment.
     */
    public static final ReasonCode STORE_CACHE_AUDIT_MISMATCH = ReasonCode.of("STORE-CACHE-AUDIT-MISMATCH");
    public static final ReasonCode STORE_CACHE_CONFIG_CHANGED = ReasonCode.of("STORE-CACHE-CONFIG-CHANGED");
    public static final ReasonCode STORE_CACHE_CORRUPT = ReasonCode.of("STORE-CACHE-CORRUPT");
    public static final ReasonCode STORE_CACHE_DIR_UNUSABLE = ReasonCode.of("STORE-CACHE-DIR-UNUSABLE");
    public static final ReasonCode STORE_CACHE_FAST_FINGERPRINT = ReasonCode.of("STORE-CACHE-FAST-FINGERPRINT");
    public static final ReasonCode STORE_CACHE_INTEGRITY = ReasonCode.of("STORE-CACHE-INTEGRITY");
    public static final ReasonCode STORE_CACHE_LOCKED = ReasonCode.of("STORE-CACHE-LOCKED");
    public static final ReasonCode STORE_CACHE_ROWCOUNT_MISMATCH = ReasonCode.of("STORE-CACHE-ROWCOUNT-MISMATCH");
    public static final ReasonCode STORE_CACHE_UNREADABLE = ReasonCode.of("STORE-CACHE-UNREADABLE");
    public static final ReasonCode STORE_CACHE_VERSION_MISMATCH = ReasonCode.of("STORE-CACHE-VERSION-MISMATCH");
    public static final ReasonCode STORE_CACHE_WRITE_FAILED = ReasonCode.of("STORE-CACHE-WRITE-FAILED");
    public static final ReasonCode STORE_DEPENDENCY_UNTRACKED = ReasonCode.of("STORE-DEPENDENCY-UNTRACKED");
    public static final ReasonCode STORE_OPEN_FAILED = ReasonCode.of("STORE-OPEN-FAILED");
    public static final ReasonCode STORE_QUERY_FAILED = ReasonCode.of("STORE-QUERY-FAILED");
    public static final ReasonCode STORE_WRITE_FAILED = ReasonCode.of("STORE-WRITE-FAILED");

    /**
     * Four INT codes are declared in this block and listed in DEFINITION_TABLE. A fifth,
     * INT_SYNTH_FAILURE, is declared later and listed only in DECISION_TABLE_DEFINED, so the INT
     * prefix is split across both tables.
     */
    public static final ReasonCode INT_CONSERVATION = ReasonCode.of("INT-CONSERVATION");
    public static final ReasonCode INT_DANGLING_REF = ReasonCode.of("INT-DANGLING-REF");
    public static final ReasonCode INT_STAGE_ORDER = ReasonCode.of("INT-STAGE-ORDER");
    public static final ReasonCode INT_UNEXPECTED = ReasonCode.of("INT-UNEXPECTED");

    /**
     * The 15 WEB codes follow INT in DEFINITION_TABLE. WEB-PARAM-NAME-DYNAMIC precedes
     * WEB-PARAM-NAME-UNKNOWN, and WEB-TRANSPORT-LIBRARY-MISSING precedes
     * WEB-TRANSPORT-NOT-IMPLEMENTED, by the same whole-string comparison.
     */
    public static final ReasonCode WEB_ASSERT_WEAKENED = ReasonCode.of("WEB-ASSERT-WEAKENED");
    public static final ReasonCode WEB_BASEURL_INFERRED_HINT = ReasonCode.of("WEB-BASEURL-INFERRED-HINT");
    public static final ReasonCode WEB_BODY_UNSUPPORTED = ReasonCode.of("WEB-BODY-UNSUPPORTED");
    public static final ReasonCode WEB_DESCRIPTOR_NOT_FOUND = ReasonCode.of("WEB-DESCRIPTOR-NOT-FOUND");
    public static final ReasonCode WEB_DESCRIPTOR_READ_FAILED = ReasonCode.of("WEB-DESCRIPTOR-READ-FAILED");
    public static final ReasonCode WEB_FRAMEWORK_UNSUPPORTED = ReasonCode.of("WEB-FRAMEWORK-UNSUPPORTED");
    public static final ReasonCode WEB_METHOD_UNSUPPORTED_BY_TRANSPORT = ReasonCode.of("WEB-METHOD-UNSUPPORTED-BY-TRANSPORT");
    public static final ReasonCode WEB_NO_ENTRYPOINT = ReasonCode.of("WEB-NO-ENTRYPOINT");
    public static final ReasonCode WEB_PARAM_NAME_DYNAMIC = ReasonCode.of("WEB-PARAM-NAME-DYNAMIC");
    public static final ReasonCode WEB_PARAM_NAME_UNKNOWN = ReasonCode.of("WEB-PARAM-NAME-UNKNOWN");
    public static final ReasonCode WEB_SESSION_INPUT = ReasonCode.of("WEB-SESSION-INPUT");
    public static final ReasonCode WEB_TRANSPORT_LIBRARY_MISSING = ReasonCode.of("WEB-TRANSPORT-LIBRARY-MISSING");
    public static final ReasonCode WEB_TRANSPORT_NOT_IMPLEMENTED = ReasonCode.of("WEB-TRANSPORT-NOT-IMPLEMENTED");
    public static final ReasonCode WEB_URL_UNRESOLVED = ReasonCode.of("WEB-URL-UNRESOLVED");
    public static final ReasonCode WEB_VALUE_UNKNOWN = ReasonCode.of("WEB-VALUE-UNKNOWN");

    /**
     * The four SESS codes end DEFINITION_TABLE. Its last element is SESS_VALUE_NOT_CONTROLLABLE,
     * so in ALL the entry right after it is the first code of DECISION_TABLE_DEFINED,
     * CFG_TARGET_JDK_BELOW_MIN.
     */
    public static final ReasonCode SESS_CACHEABLE_MAY_SKIP_BODY = ReasonCode.of("SESS-CACHEABLE-MAY-SKIP-BODY");
    public static final ReasonCode SESS_STORE_DETECTED = ReasonCode.of("SESS-STORE-DETECTED");
    public static final ReasonCode SESS_STORE_UNSUPPORTED_KIND = ReasonCode.of("SESS-STORE-UNSUPPORTED-KIND");
    public static final ReasonCode SESS_VALUE_NOT_CONTROLLABLE = ReasonCode.of("SESS-VALUE-NOT-CONTROLLABLE");

    /**
     * The 30 constants from here to the end of the field declarations make up
     * DECISION_TABLE_DEFINED, in this same order, and none of them is in DEFINITION_TABLE. Unlike
     * the blocks above, this run is in ascending string order across prefixes: CFG, FW, INT,
     * SCOPE, SQL, SYN. CFG_TARGET_JDK_BELOW_MIN is therefore kept apart from the 45 CFG codes even
     * though its string would sort among them.
     */
    public static final ReasonCode CFG_TARGET_JDK_BELOW_MIN = ReasonCode.of("CFG-TARGET-JDK-BELOW-MIN");

    /** CR-02(JUnit 5 의 JDK 하한) 위반 — CompatibilityRules 의 규칙 코드. */
    public static final ReasonCode FW_COMPAT_CR_02 = ReasonCode.of("FW-COMPAT-CR-02");

    /**
     * The string keeps the two-digit tail 03 as written, leading zero included. It is a separate
     * code from FW_COMPAT_NOT_EVALUATED even though both begin with "FW-COMPAT-", and the two sit
     * in different tables.
     */
    public static final ReasonCode FW_COMPAT_CR_03 = ReasonCode.of("FW-COMPAT-CR-03");
    public static final ReasonCode FW_COMPAT_CR_04 = ReasonCode.of("FW-COMPAT-CR-04");
    public static final ReasonCode FW_COMPAT_CR_05 = ReasonCode.of("FW-COMPAT-CR-05");
    public static final ReasonCode FW_COMPAT_CR_06 = ReasonCode.of("FW-COMPAT-CR-06");
    public static final ReasonCode FW_COMPAT_CR_07 = ReasonCode.of("FW-COMPAT-CR-07");
    public static final ReasonCode FW_COMPAT_CR_11 = ReasonCode.of("FW-COMPAT-CR-11");
    public static final ReasonCode FW_COMPAT_CR_12 = ReasonCode.of("FW-COMPAT-CR-12");
    public static final ReasonCode FW_COMPAT_CR_14 = ReasonCode.of("FW-COMPAT-CR-14");

    /**
     * With the four INT codes above, this gives five INT constants. It sits between
     * FW_COMPAT_CR_14 and the SCOPE block both here and in DECISION_TABLE_DEFINED.
     */
    public static final ReasonCode INT_SYNTH_FAILURE = ReasonCode.of("INT-SYNTH-FAILURE");

    /**
     * SCOPE is the one prefix whose codes appear only in DECISION_TABLE_DEFINED. All 17 SCOPE
     * constants are declared in this block, sorted by string; for example SCOPE-CONSTRUCTOR
     * precedes SCOPE-CONSTRUCTOR-HAS-BRANCH because a string that is a prefix of another ranks
     * first.
     */
    public static final ReasonCode SCOPE_ABSTRACT = ReasonCode.of("SCOPE-ABSTRACT");
    public static final ReasonCode SCOPE_ACCESSOR = ReasonCode.of("SCOPE-ACCESSOR");
    public static final ReasonCode SCOPE_ANONYMOUS_OR_LOCAL = ReasonCode.of("SCOPE-ANONYMOUS-OR-LOCAL");
    public static final ReasonCode SCOPE_CONSTRUCTOR = ReasonCode.of("SCOPE-CONSTRUCTOR");
    public static final ReasonCode SCOPE_CONSTRUCTOR_HAS_BRANCH = ReasonCode.of("SCOPE-CONSTRUCTOR-HAS-BRANCH");
    public static final ReasonCode SCOPE_EXCLUDED_BY_CONFIG = ReasonCode.of("SCOPE-EXCLUDED-BY-CONFIG");
    public static final ReasonCode SCOPE_EXCLUDED_BY_PATTERN = ReasonCode.of("SCOPE-EXCLUDED-BY-PATTERN");
    public static final ReasonCode SCOPE_EXISTING_TEST = ReasonCode.of("SCOPE-EXISTING-TEST");
    public static final ReasonCode SCOPE_INITIALIZER = ReasonCode.of("SCOPE-INITIALIZER");
    public static final ReasonCode SCOPE_MAIN = ReasonCode.of("SCOPE-MAIN");
    /**
     * SCOPE_MAPPER_NEEDS_CONTEXT and FW_MAPPER_NEEDS_CONTEXT are different strings in different
     * tables. A caller that needs both has to name both.
     */
    public static final ReasonCode SCOPE_MAPPER_NEEDS_CONTEXT = ReasonCode.of("SCOPE-MAPPER-NEEDS-CONTEXT");
    public static final ReasonCode SCOPE_NAME_RESERVED_AT_TARGET = ReasonCode.of("SCOPE-NAME-RESERVED-AT-TARGET");
    public static final ReasonCode SCOPE_NATIVE = ReasonCode.of("SCOPE-NATIVE");
    public static final ReasonCode SCOPE_NO_EXECUTABLE_BODY = ReasonCode.of("SCOPE-NO-EXECUTABLE-BODY");
    public static final ReasonCode SCOPE_PACKAGE_RESERVED_AT_TARGET = ReasonCode.of("SCOPE-PACKAGE-RESERVED-AT-TARGET");
    public static final ReasonCode SCOPE_PRIVATE = ReasonCode.of("SCOPE-PRIVATE");
    public static final ReasonCode SCOPE_TYPE_NOT_ACCESSIBLE = ReasonCode.of("SCOPE-TYPE-NOT-ACCESSIBLE");

    /**
     * This is the only SQL code outside the SQL block above. It is listed in
     * DECISION_TABLE_DEFINED, while its neighbour by wording, SQL_XML_MALFORMED, is in
     * DEFINITION_TABLE.
     */
    public static final ReasonCode SQL_XML_ENTITY_UNRESOLVED = ReasonCode.of("SQL-XML-ENTITY-UNRESOLVED");

    /**
     * This last constant has to stay above the list declarations that follow, because static
     * fields initialize top to bottom. Naming a field by its simple name in an initializer before
     * its declaration does not compile. A class-qualified reference would read null and make
     * List.of throw NullPointerException during class initialization. Nothing checks that a new
     * constant is put into one of the two list initializers; one that is left out is simply absent
     * from ALL.
     */
    public static final ReasonCode SYN_TYPE_UNRESOLVED_IMPORT_CARRIED = ReasonCode
            .of("SYN-TYPE-UNRESOLVED-IMPORT-CARRIED");

    /**
     * The ReasonCode definition table.
     */
    public static final List<ReasonCode> DEFINITION_TABLE = List.of(CFG_BUILD_PATH_EMPTY, CFG_CACHE_DIR_INSIDE_INPUT,
            CFG_DEFAULT_TYPE_UNUSED, CFG_DUPLICATE_KEY, CFG_ENV_READ_DENIED, CFG_FILE_ENCODING, CFG_FILE_NOT_FOUND,
            CFG_FILE_NOT_READABLE, CFG_FORMAT_UNDETERMINED, CFG_INTERPOLATION_CYCLE, CFG_INTERPOLATION_LIST,
            CFG_INTERPOLATION_SECRET, CFG_INTERPOLATION_UNDEFINED, CFG_KEY_NOT_APPLICABLE, CFG_KEY_OVERRIDDEN,
            CFG_KEY_REQUIRED, CFG_KEY_RESERVED, CFG_KEYS_CONTRADICT, CFG_KEYS_EXCLUSIVE, CFG_LOCATION_ABSOLUTE_IN_OUTPUT,
            CFG_NAMING_PATTERN_COLLISION, CFG_OUTPUT_EQUALS_SOURCE, CFG_OUTPUT_INSIDE_SOURCE, CFG_PATH_BACKSLASH_SUSPECT,
            CFG_PATH_DUPLICATE, CFG_PATH_NO_MATCH, CFG_PATH_NOT_CLASSPATH_ENTRY, CFG_PATH_NOT_DIRECTORY,
            CFG_PATH_NOT_FOUND, CFG_PATH_NOT_READABLE, CFG_PATH_NOT_WRITABLE, CFG_PATH_SYNTAX, CFG_PROPERTIES_SEPARATOR,
            CFG_PROPERTIES_SYNTAX, CFG_SECRET_UNUSED, CFG_SECRET_WRITTEN_TO_FILE, CFG_SOURCE_ENCODING_DEFAULTED,
            CFG_UNKNOWN_KEY, CFG_VALUE_ALIAS_TYPO, CFG_VALUE_INVALID, CFG_VALUE_UNSUPPORTED, CFG_XML_DOCTYPE_FORBIDDEN,
            CFG_XML_MALFORMED, CFG_XML_SCHEMA, CFG_XML_VERSION_UNSUPPORTED, IN_FILE_TOO_LARGE, IN_LOW_ANALYSIS_RATE,
            IN_NO_SOURCES, IN_PATH_MISSING, IN_SOURCE_ROOT_MISSING, IN_SQLMAP_ZERO_FILES, IN_WILDCARD_ZERO_MATCH,
            IN_ZERO_TARGETS, IN_ZERO_TYPES, ENC_BOM_OVERRIDES_CONFIG, ENC_CHARSET_UNAVAILABLE, ENC_LITERAL_CORRUPT,
            ENC_LOSSY, ENC_MISMATCH_RECOVERED, ENC_TRAILING_CONTROL, PARSE_BODY_UNAVAILABLE,
            PARSE_DEGRADED_TO_SIGNATURE, PARSE_INTERNAL, PARSE_LEGACY_IDENT_REWRITTEN, PARSE_LEVEL_ABOVE_MAX,
            PARSE_LEVEL_FALLBACK, PARSE_LOWERING_UNSUPPORTED, PARSE_SKIPPED, PARSE_SYNTAX, CLS_CODE_UNREADABLE,
            CLS_DUPLICATE_TYPE, CLS_ENTRY_UNREADABLE, CLS_JDK_FALLBACK_RUNTIME, CLS_MALFORMED,
            CLS_NESTED_ARCHIVE_UNSUPPORTED, CLS_NO_BUILD_PATH, CLS_STATIC_INIT_UNRECOGNIZED, CLS_VALUE_FROM_BYTECODE,
            CLS_VERSION_TOO_NEW, TYPE_AMBIGUOUS, TYPE_NOT_FOUND, TYPE_RESOLVED_WITH_UNKNOWN_SUPERTYPE,
            TYPE_UNRESOLVED_PARTIAL_CLASSPATH, MATCH_CLASS_ONLY_METHOD, MATCH_CONSTANT_DIFF, MATCH_DUPLICATE_TYPE,
            MATCH_INLINED_CONSTANT_ABSENT, MATCH_METHOD_NOT_IN_CLASS, MATCH_NO_CLASS, MATCH_SWITCH_KEYS_DIFF,
            MATCH_UNKNOWN, BR_BODY_UNAVAILABLE, BR_BOUNDARY_OVERFLOW, BR_CENSUS_MISMATCH, BR_CENSUS_UNAVAILABLE,
            BR_COMPOSE_MULTI_INPUT, BR_COMPOSE_NO_SOLUTION, BR_CONSTANT_CONDITION, BR_ENUM_TYPE_UNKNOWN, BR_FIELD_COMPARAND,
            BR_FIELD_SUBJECT, BR_IN_CATCH_BLOCK, BR_INLINE_SKIPPED, BR_INSTANCEOF_UNVERIFIED, BR_LOCAL_REASSIGNED,
            BR_LOOP_BOUND_FORM, BR_MAP_KEY_DYNAMIC, BR_OOS_ASSERT, BR_OOS_CONSTANT_CONDITION, BR_OOS_EXCEPTION_PATH,
            BR_OOS_LOOP_RUNTIME, BR_OOS_NESTED_BODY, BR_OPAQUE_REGION, BR_PARAM_REASSIGNED, BR_PARAM_VS_PARAM,
            BR_PATH_TOO_DEEP, BR_PATTERN_UNSUPPORTED, BR_PREDICATE_UNKNOWN, BR_RANGE_NO_NEIGHBOR, BR_RUNTIME_VALUE,
            BR_SIZE_COMPARE, BR_SUBJECT_COMPUTED, BR_SUBJECT_TYPE_UNKNOWN, BR_SUBJECT_UNRESOLVED, BR_SWITCH_EXHAUSTIVE,
            BR_SWITCH_GUARD, BR_TRANSFORM_NOT_FIXPOINT, BR_UNSUPPORTED_FORM, CONST_COMPOSE_CONDITIONAL,
            CONST_COMPOSE_LIMIT, CONST_COMPOSE_LOOP, CONST_ENUM_UNVERIFIED, CONST_FOLD_ERROR, CONST_INACCESSIBLE,
            CONST_INLINE_CANDIDATES, CONST_INLINE_MATCHED, CONST_NOT_FOUND, CONST_UNRESOLVED, CONST_VALUE_SET,
            CONST_VALUE_UNKNOWN, CONST_VIA_ACCESSOR, SQL_ANNOTATION_NOT_CONSTANT, SQL_BIND_COMPUTED, SQL_CENSUS_MISMATCH,
            SQL_COMPARE_PROPERTY, SQL_DATABASEID_UNMAPPED, SQL_DUPLICATE_ID, SQL_EXTERNAL_ENTITY_BLOCKED,
            SQL_IBATIS1_ELEMENT_UNSUPPORTED, SQL_IBATIS1_GUIDE_BASED, SQL_IBATIS1_PARAMETER_MAP_UNRESOLVED,
            SQL_INCLUDE_CYCLE, SQL_INCLUDE_NOT_FOUND, SQL_INCLUDE_PROPERTY, SQL_NO_STATEMENTS, SQL_NOT_SQLMAP,
            SQL_OGNL_CHAR_LITERAL, SQL_OGNL_DATABASEID, SQL_OGNL_NUMERIC_EMPTY, SQL_OGNL_SYNTAX, SQL_OGNL_TRUTHINESS,
            SQL_OGNL_UNSUPPORTED, SQL_OOS_DATABASEID, SQL_PARAM_TYPE_UNKNOWN, SQL_PLACEHOLDER_UNBALANCED,
            SQL_PRESENCE_FIXED, SQL_PROVIDER_UNSUPPORTED, SQL_SCRIPT_MALFORMED, SQL_TAG_MALFORMED, SQL_TAG_UNKNOWN,
            SQL_VALUE_TYPE_ASSUMED, SQL_VALUE_TYPE_MISMATCH, SQL_VALUE_TYPE_UNSUPPORTED, SQL_XML_MALFORMED,
            LINK_AMBIGUOUS_ID, LINK_CALL_IN_NESTED_BODY, LINK_DYNAMIC_ID, LINK_ESCAPED_OBJECT, LINK_FIXED_VALUE,
            LINK_IBATIS1_ARGUMENT_FORM_UNKNOWN, LINK_IBATIS1_MAPPED_STATEMENT_UNTRACED, LINK_ID_CONSTANT_UNKNOWN,
            LINK_ID_FROM_PARAMETER, LINK_MAP_KEY_DYNAMIC, LINK_MAPPER_NO_STATEMENT, LINK_MAPPER_OVERLOAD,
            LINK_NO_PARAMETER, LINK_PARAM_NAME_UNKNOWN, LINK_PARAM_TYPE_MISMATCH, LINK_PARAM_TYPE_UNKNOWN,
            LINK_PARAM_UNTRACEABLE, LINK_PROPERTY_NOT_FOUND, LINK_PROPERTY_UNVERIFIED, LINK_STATEMENT_NOT_FOUND,
            LINK_STATEMENT_UNKNOWN, LINK_UNRECOGNIZED_CALL, LINK_VALUE_UNTRACEABLE, LINK_ZERO_LINKED,
            SYN_ABSTRACT_NO_SUBCLASS, SYN_ARGUMENT_NULL, SYN_CASE_CONTRADICTION, SYN_CASE_TRUNCATED,
            SYN_DECLARED_TYPE_ADJUSTED, SYN_EXTERNAL_RESOURCE, SYN_HARNESS_EXCLUDES_MAPPER, SYN_INSTANTIATION_CYCLE,
            SYN_INSTANTIATION_DEPTH, SYN_INTERFACE_NO_IMPL, SYN_MAIN_EXIT, SYN_MANDATORY_EXCEEDS_CAP, SYN_MOCK_UNAVAILABLE,
            SYN_NO_ACCESSIBLE_CONSTRUCTOR, SYN_NO_TARGET_METHODS, SYN_NONNULL_UNAVAILABLE, SYN_PLACEHOLDER_OVERFLOW,
            SYN_PROPERTY_UNSETTABLE, SYN_REACH_UNDETERMINED, SYN_SETTER_UNVERIFIED, SYN_STATEMENT_NOT_CALLED,
            SYN_SUBSTITUTE_EMPTY, SYN_TYPE_INACCESSIBLE, SYN_TYPE_NAME_RESERVED, SYN_TYPE_UNKNOWN,
            SYN_TYPE_UNRESOLVED, SYN_TYPEVAR_UNBOUND, GEN_CHARSET_ESCAPED, GEN_COMPILE_CHECK_FAILED,
            GEN_COMPILE_CHECK_SKIPPED, GEN_DIALECT_JDK_MISMATCH, GEN_IMPORT_CONFLICT, GEN_NAME_CASE_CONFLICT,
            GEN_NAME_CONFLICT, GEN_PATTERN_INVALID, GEN_SYNTAX_CHECK_FAILED, GEN_SYNTAX_NOT_ALLOWED, FW_BEAN_UNKNOWN,
            FW_BEANXML_IMPORT_NOT_FOUND, FW_BEANXML_PLACEHOLDER, FW_BEANXML_READ_FAILED,
            FW_BOOT_CONTEXT_LOCATIONS_IGNORED_FOR_HARNESS, FW_BOOT_MAINCLASS_AMBIGUOUS, FW_BOOT_MAINCLASS_NOT_FOUND,
            FW_BOOTCFG_NOT_FOUND, FW_BOOTCFG_PLACEHOLDER_UNRESOLVED, FW_BOOTCFG_PROFILE_EXPR_SKIPPED,
            FW_BOOTCFG_READ_FAILED, FW_COMPAT_NOT_EVALUATED, FW_CONFIG_OVERRIDES_DETECTION, FW_CONFIGURED_UNVERIFIED,
            FW_CONTEXT_JNDI_DETECTED, FW_GENERATION_UNSUPPORTED, FW_HARNESS_DEGRADED, FW_HARNESS_MANUAL_SELECTED,
            FW_HARNESS_REQUIREMENT_UNMET, FW_IBATIS1_PARTIAL, FW_JUNIT_BOTH_PRESENT, FW_JUNIT_DEFAULTED,
            FW_JUNIT_JAR_MISSING, FW_JUNIT3_ONLY_FOUND, FW_MAPPER_NEEDS_CONTEXT, FW_METHOD_NOT_ON_INTERFACE,
            FW_TARGETJDK_AUTO_NO_EVIDENCE, FW_TX_UNKNOWN, FW_UNSUPPORTED_BOOT_LEGACY, FW_VERSION_CONFLICT,
            FW_VERSION_MULTIPLE_SAME_GEN, DB_DATABASEID_ALL_VARIANTS, DB_DATABASEID_OTHER_DB,
            DB_DATABASEID_UNRESOLVED, DB_DATASOURCE_BEAN_AMBIGUOUS, DB_DATASOURCE_INFO_MISSING,
            DB_DATASOURCE_NOT_APPLICABLE, DB_DRIVER_JAR_NOT_FOUND, DB_TYPE_CONFIG_OVERRIDES_INFERENCE,
            DB_TYPE_CONFLICT, DB_TYPE_INFERRED, DB_TYPE_UNKNOWN, DB_TYPE_UNSUPPORTED, OUT_INSIDE_SOURCE_ROOT,
            OUT_PATH_ESCAPE, OUT_REPORT_WRITE_FAILED, OUT_ROOT_UNWRITABLE, OUT_SKIPPED_NAME_CONFLICT,
            OUT_SKIPPED_NOT_GENERATED, OUT_SKIPPED_USER_MODIFIED, OUT_STALE_GENERATED, OUT_WRITE_FAILED,
            OUT_ZERO_GENERATED, STORE_CACHE_AUDIT_MISMATCH, STORE_CACHE_CONFIG_CHANGED, STORE_CACHE_CORRUPT,
            STORE_CACHE_DIR_UNUSABLE, STORE_CACHE_FAST_FINGERPRINT, STORE_CACHE_INTEGRITY, STORE_CACHE_LOCKED,
            STORE_CACHE_ROWCOUNT_MISMATCH, STORE_CACHE_UNREADABLE, STORE_CACHE_VERSION_MISMATCH,
            STORE_CACHE_WRITE_FAILED, STORE_DEPENDENCY_UNTRACKED, STORE_OPEN_FAILED, STORE_QUERY_FAILED,
            STORE_WRITE_FAILED, INT_CONSERVATION, INT_DANGLING_REF, INT_STAGE_ORDER, INT_UNEXPECTED,
            WEB_ASSERT_WEAKENED, WEB_BASEURL_INFERRED_HINT, WEB_BODY_UNSUPPORTED, WEB_DESCRIPTOR_NOT_FOUND,
            WEB_DESCRIPTOR_READ_FAILED, WEB_FRAMEWORK_UNSUPPORTED, WEB_METHOD_UNSUPPORTED_BY_TRANSPORT,
            WEB_NO_ENTRYPOINT, WEB_PARAM_NAME_DYNAMIC, WEB_PARAM_NAME_UNKNOWN, WEB_SESSION_INPUT,
            WEB_TRANSPORT_LIBRARY_MISSING, WEB_TRANSPORT_NOT_IMPLEMENTED, WEB_URL_UNRESOLVED, WEB_VALUE_UNKNOWN,
            SESS_CACHEABLE_MAY_SKIP_BODY, SESS_STORE_DETECTED, SESS_STORE_UNSUPPORTED_KIND,
            SESS_VALUE_NOT_CONTROLLABLE);

    /**
     * Recognized codes that have no entry in {@link #DEFINITION_TABLE}.
     */
    public static final List<ReasonCode> DECISION_TABLE_DEFINED = List.of(CFG_TARGET_JDK_BELOW_MIN, FW_COMPAT_CR_02, FW_COMPAT_CR_03,
            FW_COMPAT_CR_04, FW_COMPAT_CR_05, FW_COMPAT_CR_06, FW_COMPAT_CR_07, FW_COMPAT_CR_11, FW_COMPAT_CR_12, FW_COMPAT_CR_14,
            INT_SYNTH_FAILURE, SCOPE_ABSTRACT, SCOPE_ACCESSOR, SCOPE_ANONYMOUS_OR_LOCAL, SCOPE_CONSTRUCTOR,
            SCOPE_CONSTRUCTOR_HAS_BRANCH, SCOPE_EXCLUDED_BY_CONFIG, SCOPE_EXCLUDED_BY_PATTERN, SCOPE_EXISTING_TEST,
            SCOPE_INITIALIZER, SCOPE_MAIN, SCOPE_MAPPER_NEEDS_CONTEXT, SCOPE_NAME_RESERVED_AT_TARGET, SCOPE_NATIVE,
            SCOPE_NO_EXECUTABLE_BODY, SCOPE_PACKAGE_RESERVED_AT_TARGET, SCOPE_PRIVATE, SCOPE_TYPE_NOT_ACCESSIBLE,
            SQL_XML_ENTITY_UNRESOLVED, SYN_TYPE_UNRESOLVED_IMPORT_CARRIED);

    /**
     * Always empty.
     */
    public static final List<ReasonCode> UNDEFINED = List.of();

    /**
     * Every recognized code: {@link #DEFINITION_TABLE} followed by {@link #DECISION_TABLE_DEFINED}.
     */
    public static final List<ReasonCode> ALL = concat(DEFINITION_TABLE, DECISION_TABLE_DEFINED);

    /**
     * Appends every element of first, then every element of second, so each list keeps its own
     * order and the second list's entries start at index first.size(). For example, with first [A,
     * B, C] and second [D, E], the result reads A, B, C, D, E. List.of accepts repeated elements
     * and no duplicate check is made here, so a code listed in both tables would appear twice. The
     * method runs while ALL is being initialized, after both tables have been built.
     */
    private static List<ReasonCode> concat(List<ReasonCode> first, List<ReasonCode> second) {
        // The capacity is the sum of both sizes, so the two addAll calls fit without the backing
        // array growing. UNDEFINED, being List.of(), holds no codes and is not passed in, so ALL's
        // size is exactly DEFINITION_TABLE.size() + DECISION_TABLE_DEFINED.size().
        var all = new ArrayList<ReasonCode>(first.size() + second.size());
        // first goes in before second; reversing the two calls would move the 30 entries of
        // DECISION_TABLE_DEFINED to the front of ALL and shift every other index by 30.
        all.addAll(first);
        all.addAll(second);
        // List.copyOf returns an unmodifiable list, so ALL rejects add, remove and set with
        // UnsupportedOperationException, just like the List.of tables. The mutable ArrayList never
        // leaves this method. List.copyOf throws NullPointerException on a null element, which
        // cannot occur here because List.of already refused nulls when the inputs were built.
        return List.copyOf(all);
    }
}
