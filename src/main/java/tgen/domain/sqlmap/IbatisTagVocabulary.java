/*
 * Describes, for each iBATIS dialect, which dynamic tags exist, which attributes each tag accepts,
 * which tags must carry property and which tag names the dialect rejects. The compact constructor
 * copies every set and the map into unmodifiable insertion-ordered collections and rejects null
 * elements, so a vocabulary cannot change after it is built. buildV1 and buildV2 put the two
 * tables together from the shared name constants and the set helper, and each runs once to fill V1
 * or V2.
 */
package tgen.domain.sqlmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * iBATIS 1/2 의 동적 태그·속성 어휘 테이블. 한 레코드 하나가 한 방언의 동적 태그 어휘를 규정한다.
 */
public record IbatisTagVocabulary(
    SqlMapDialect dialect,
    Set<String> containerTags,
    Map<String, Set<String>> tagAttributes,
    Set<String> requiredProperty,
    Set<String> unsupportedInThisDialect) {

  public IbatisTagVocabulary {
    if (dialect == null) {
      throw new IllegalArgumentException("dialect 는 null 일 수 없다");
    }
    containerTags = copySet(containerTags, "containerTags");
    if (tagAttributes == null) {
      throw new IllegalArgumentException("tagAttributes 는 null 일 수 없다");
    }
    Map<String, Set<String>> attrCopy = new LinkedHashMap<>();
    for (Map.Entry<String, Set<String>> e : tagAttributes.entrySet()) {
      if (e.getKey() == null) {
        throw new IllegalArgumentException("tagAttributes 에 null 키가 있다");
      }
      // Each tag's attribute set is copied on its own, with the tag in the error label; for
      // example, a null set under isEqual is reported as tagAttributes[isEqual].
      attrCopy.put(e.getKey(), copySet(e.getValue(), "tagAttributes[" + e.getKey() + "]"));
    }
    requiredProperty = copySet(requiredProperty, "requiredProperty");
    unsupportedInThisDialect = copySet(unsupportedInThisDialect, "unsupportedInThisDialect");
    // The map is reassigned last, and its values are already unmodifiable copies, so neither the
    // map nor any per-tag set can be changed through the record.
    tagAttributes = Collections.unmodifiableMap(attrCopy);
  }

  /**
   * Used for every set component: it rejects a null set or a null element, naming the component in
   * the message, and returns an unmodifiable LinkedHashSet in the caller's iteration order.
   */
  private static Set<String> copySet(Set<String> set, String name) {
    if (set == null) {
      throw new IllegalArgumentException(name + " 은 null 일 수 없다(없으면 빈 집합)");
    }
    Set<String> copy = new LinkedHashSet<>();
    for (String s : set) {
      if (s == null) {
        throw new IllegalArgumentException(name + " 에 null 원소가 있다");
      }
      copy.add(s);
    }
    return Collections.unmodifiableSet(copy);
  }

  // ----- 어휘 상수 — 태그·속성 이름을 문자열로 반복하지 않도록 -----
  private static final String TAG_ISEQUAL = "isEqual";
  private static final String TAG_ISNOTEQUAL = "isNotEqual";
  private static final String TAG_ISGREATERTHAN = "isGreaterThan";
  private static final String TAG_ISGREATEREQUAL = "isGreaterEqual";
  private static final String TAG_ISLESSTHAN = "isLessThan";
  private static final String TAG_ISLESSEQUAL = "isLessEqual";
  private static final String TAG_ISPROPERTYAVAILABLE = "isPropertyAvailable";
  private static final String TAG_ISNOTPROPERTYAVAILABLE = "isNotPropertyAvailable";
  private static final String TAG_ISNULL = "isNull";
  private static final String TAG_ISNOTNULL = "isNotNull";
  private static final String TAG_ISEMPTY = "isEmpty";
  private static final String TAG_ISNOTEMPTY = "isNotEmpty";
  private static final String TAG_ISPARAMETERPRESENT = "isParameterPresent";
  private static final String TAG_ISNOTPARAMETERPRESENT = "isNotParameterPresent";
  private static final String TAG_ITERATE = "iterate";
  private static final String TAG_DYNAMIC = "dynamic";

  private static final String ATTR_PREPEND = "prepend";
  private static final String ATTR_PROPERTY = "property";
  private static final String ATTR_COMPAREPROPERTY = "compareProperty";
  private static final String ATTR_COMPAREVALUE = "compareValue";
  private static final String ATTR_OPEN = "open";
  private static final String ATTR_CLOSE = "close";
  private static final String ATTR_CONJUNCTION = "conjunction";
  private static final String ATTR_REMOVEFIRSTPREPEND = "removeFirstPrepend";

  /**
   * Returns a mutable set, so a builder can still add to it before passing it on; the record
   * constructor takes its own copy.
   */
  private static Set<String> set(String... items) {
    Set<String> s = new LinkedHashSet<>();
    Collections.addAll(s, items);
    return s;
  }

  // ----- v1 -----

  private static IbatisTagVocabulary buildV1() {
    // 태그별 속성:
    //   비교 6종(isEqual·isNotEqual·isGreater*·isLess*) — prepend·property·compareProperty·compareValue
    //   isPropertyAvailable 계열 / isNull·isNotNull / isEmpty·isNotEmpty — prepend·property
    //   존재 자체가 조건 — prepend
    //   iterate — prepend·property·open·close·conjunction
    //   dynamic — prepend
    Set<String> binary =
        set(
            TAG_ISEQUAL,
            TAG_ISNOTEQUAL,
            TAG_ISGREATERTHAN,
            TAG_ISGREATEREQUAL,
            TAG_ISLESSTHAN,
            TAG_ISLESSEQUAL);
    // In v1 the null/empty checks and the property-availability checks accept the same attributes,
    // so one group holds all six.
    Set<String> unaryCheck = set(TAG_ISPROPERTYAVAILABLE, TAG_ISNOTPROPERTYAVAILABLE,
        TAG_ISNULL, TAG_ISNOTNULL, TAG_ISEMPTY, TAG_ISNOTEMPTY);
    Set<String> presence = set(TAG_ISPARAMETERPRESENT, TAG_ISNOTPARAMETERPRESENT);

    Map<String, Set<String>> attrs = new LinkedHashMap<>();
    // Each tag gets a fresh set from set(), so no two tags share a set instance; because the map
    // is keyed by tag name, a repeated name would overwrite the earlier entry.
    for (String t : binary) attrs.put(t, set(ATTR_PREPEND, ATTR_PROPERTY, ATTR_COMPAREPROPERTY, ATTR_COMPAREVALUE));
    for (String t : unaryCheck) attrs.put(t, set(ATTR_PREPEND, ATTR_PROPERTY));
    for (String t : presence) attrs.put(t, set(ATTR_PREPEND));
    attrs.put(TAG_ITERATE, set(ATTR_PREPEND, ATTR_PROPERTY, ATTR_OPEN, ATTR_CLOSE, ATTR_CONJUNCTION));
    attrs.put(TAG_DYNAMIC, set(ATTR_PREPEND));

    // property 속성이 필요한 태그들. isParameterPresent/isNotParameterPresent 는 들어가지 않는다.
    Set<String> required = new LinkedHashSet<>();
    // In v1, 13 tags require property: the six comparisons, the six unary checks and iterate. The
    // two presence tags and dynamic are not included.
    required.addAll(binary);
    required.addAll(unaryCheck);
    required.add(TAG_ITERATE);

    // 이 방언에서 지원하지 않는 태그.
    Set<String> unsupported =
        set("include", "sql", "selectKey", "select", "insert", "update", "delete",
            "statement", "procedure");

    // In v1, dynamic is the only container tag, and the rejected names are written as literals
    // because they have no constants.
    return new IbatisTagVocabulary(SqlMapDialect.IBATIS1, set(TAG_DYNAMIC), attrs, required,
        unsupported);
  }

  // ----- v2 -----

  private static IbatisTagVocabulary buildV2() {
    // 태그별 속성:
    //   비교 6종 — prepend·open·close·property·removeFirstPrepend·compareProperty·compareValue
    //   null/empty — prepend·open·close·property·removeFirstPrepend
    //   isPropertyAvailable 계열 — prepend·open·close·property·removeFirstPrepend
    //   존재 자체가 조건 — prepend·open·close·removeFirstPrepend
    //   iterate — prepend·property·removeFirstPrepend·open·close·conjunction
    //   dynamic — prepend·open·close

    Set<String> binary = set(TAG_ISEQUAL, TAG_ISNOTEQUAL, TAG_ISGREATERTHAN, TAG_ISGREATEREQUAL,
        TAG_ISLESSTHAN, TAG_ISLESSEQUAL);
    // v2 keeps the null/empty checks apart from the availability checks, although the code gives
    // both groups the same five attributes.
    Set<String> nullEmpty = set(TAG_ISNULL, TAG_ISNOTNULL, TAG_ISEMPTY, TAG_ISNOTEMPTY);
    Set<String> available = set(TAG_ISPROPERTYAVAILABLE, TAG_ISNOTPROPERTYAVAILABLE);
    Set<String> presence = set(TAG_ISPARAMETERPRESENT, TAG_ISNOTPARAMETERPRESENT);

    Map<String, Set<String>> attrs = new LinkedHashMap<>();
    // Compared with v1, every condition tag in v2 also accepts open, close and removeFirstPrepend;
    // dynamic gains open and close but not removeFirstPrepend.
    for (String t : binary)
      attrs.put(t, set(ATTR_PREPEND, ATTR_OPEN, ATTR_CLOSE,
          ATTR_PROPERTY, ATTR_REMOVEFIRSTPREPEND, ATTR_COMPAREPROPERTY, ATTR_COMPAREVALUE));
    for (String t : nullEmpty)
      attrs.put(t, set(ATTR_PREPEND, ATTR_OPEN, ATTR_CLOSE, ATTR_PROPERTY, ATTR_REMOVEFIRSTPREPEND));
    for (String t : available)
      attrs.put(t, set(ATTR_PREPEND, ATTR_OPEN, ATTR_CLOSE, ATTR_PROPERTY, ATTR_REMOVEFIRSTPREPEND));
    for (String t : presence)
      attrs.put(t, set(ATTR_PREPEND, ATTR_OPEN, ATTR_CLOSE, ATTR_REMOVEFIRSTPREPEND));
    attrs.put(TAG_ITERATE,
        set(ATTR_PREPEND, ATTR_PROPERTY, ATTR_REMOVEFIRSTPREPEND, ATTR_OPEN, ATTR_CLOSE, ATTR_CONJUNCTION));
    attrs.put(TAG_DYNAMIC, set(ATTR_PREPEND, ATTR_OPEN, ATTR_CLOSE));

    // property 가 필수인 것은 isPropertyAvailable 계열뿐이다.
    Set<String> required = new LinkedHashSet<>(available);

    // v2 rejects no tag names, so its unsupported set is empty.
    return new IbatisTagVocabulary(SqlMapDialect.IBATIS2, set(TAG_DYNAMIC), attrs, required,
        set());
  }

  /**
   * These are declared after the constants and builders. The tag and attribute names are
   * compile-time constant strings, so they are already set when these static initializers run the
   * builders.
   */
  public static final IbatisTagVocabulary V1 = buildV1();
  public static final IbatisTagVocabulary V2 = buildV2();
}
