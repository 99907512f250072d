/*
 * Describes one configuration key as an immutable value: its type, single or list cardinality,
 * requirement level, optional default, allowed values, scope, status, path role and secret
 * handling. Specs are normally built through of(key, type), chained Builder setters and build(),
 * where any setter left uncalled falls back to the Builder's field default. The record constructor
 * then rejects any null field or null list element and freezes the three lists. openNamePrefix and
 * isSecretByName are read-only lookups on the finished spec.
 */
package tgen.domain.config;

import java.util.List;
import java.util.Optional;

/**
 * 한 설정 키의 명세. 순수 도메인 값객체.
 *
 * @param key                설정 키(예: "locations", "subsystemLog.<name>")
 * @param type               값 형식 분류
 * @param cardinality        SINGLE/LIST
 * @param requirement        REQUIRED/OPTIONAL/CONDITIONAL
 * @param defaultValue       기본값(Optional.empty()=기본값 없음)
 * @param allowedValues      허용값 목록 또는 빈 목록
 * @param description        설명
 * @param requirementIds     관련 요구사항 ID 목록
 * @param bootScope          사용처 범위
 * @param secret             secret 여부
 * @param secretNamePattern  secret 판정 이름 목록(대소문자 무시 정확 일치)
 * @param status             ACTIVE/RESERVED/DEPRECATED
 * @param pathRole           경로 역할
 * @param openName           열린 이름 키 여부(키의 '<' 앞부분이 접두부). 기본 false.
 * @param interpolate        값 치환 허용 여부. 기본 true.
 */
public record ConfigKeySpec(
    String key,
    ValueType type,
    Cardinality cardinality,
    Requirement requirement,
    Optional<String> defaultValue,
    List<String> allowedValues,
    String description,
    List<String> requirementIds,
    BootScope bootScope,
    boolean secret,
    List<String> secretNamePattern,
    KeyStatus status,
    PathRole pathRole,
    boolean openName,
    boolean interpolate) {

  /** 값 형식 분류. */
  public enum ValueType {
    STRING,
    BOOLEAN,
    /** 정수. */
    INT,
    ENUM,
    PATH,
    PATHLIST,
    LOCATIONS,
    CHARSET,
    JDK_LEVEL,
    VERSION,
    /** FQCN 문자열. */
    FQCN,
    /** 정규식 패턴 문자열. */
    PATTERN,
    SECRET
  }

  /** 카디널리티. */
  public enum Cardinality {
    SINGLE,
    LIST
  }

  /** 요구(필수) 수준. */
  public enum Requirement {
    REQUIRED,
    OPTIONAL,
    CONDITIONAL
  }

  /** 사용처 범위. */
  public enum BootScope {
    COMMON,
    COMMON_USAGE,
    BOOT,
    NON_BOOT
  }

  /** 키 상태. */
  public enum KeyStatus {
    /** 활성. */
    ACTIVE,
    /** 예약. */
    RESERVED,
    /** 비권장. */
    DEPRECATED
  }

  /** 경로 역할. */
  public enum PathRole {
    /** 경로 역할 해당 없음. */
    NONE,
    MUST_EXIST_DIR,
    SHOULD_EXIST,
    CREATE_IF_MISSING,
    FILE_PARENT_MUST_BE_WRITABLE,
    LOCATIONS
  }

  /**
   * Every reference field is checked, key first, before any list is copied, so a bad spec fails
   * with a message naming its key; the three booleans need no check.
   */
  public ConfigKeySpec {
    if (key == null || key.isEmpty()) {
      throw new IllegalArgumentException("key 는 비어 있을 수 없다");
    }
    if (type == null) {
      throw new IllegalArgumentException("type 은 null 일 수 없다: " + key);
    }
    if (cardinality == null) {
      throw new IllegalArgumentException("cardinality 는 null 일 수 없다: " + key);
    }
    if (requirement == null) {
      throw new IllegalArgumentException("requirement 는 null 일 수 없다: " + key);
    }
    if (defaultValue == null) {
      throw new IllegalArgumentException("defaultValue 는 null 일 수 없다(없으면 Optional.empty): " + key);
    }
    if (allowedValues == null) {
      throw new IllegalArgumentException("allowedValues 는 null 일 수 없다(없으면 빈 목록): " + key);
    }
    if (description == null) {
      throw new IllegalArgumentException("description 은 null 일 수 없다(모르면 \"\"): " + key);
    }
    if (requirementIds == null) {
      throw new IllegalArgumentException("requirementIds 는 null 일 수 없다(없으면 빈 목록): " + key);
    }
    if (bootScope == null) {
      throw new IllegalArgumentException("bootScope 는 null 일 수 없다: " + key);
    }
    if (secretNamePattern == null) {
      throw new IllegalArgumentException("secretNamePattern 은 null 일 수 없다(없으면 빈 목록): " + key);
    }
    if (status == null) {
      throw new IllegalArgumentException("status 는 null 일 수 없다: " + key);
    }
    if (pathRole == null) {
      throw new IllegalArgumentException("pathRole 은 null 일 수 없다: " + key);
    }
    // Null elements are rejected here because the List.copyOf calls below would otherwise throw a
    // NullPointerException that does not name the key.
    for (var v : allowedValues) {
      if (v == null) {
        throw new IllegalArgumentException("allowedValues 에 null 원소가 있다: " + key);
      }
    }
    for (var v : requirementIds) {
      if (v == null) {
        throw new IllegalArgumentException("requirementIds 에 null 원소가 있다: " + key);
      }
    }
    for (var v : secretNamePattern) {
      if (v == null) {
        throw new IllegalArgumentException("secretNamePattern 에 null 원소가 있다: " + key);
      }
    }
    allowedValues = List.copyOf(allowedValues);
    requirementIds = List.copyOf(requirementIds);
    secretNamePattern = List.copyOf(secretNamePattern);
  }

  /**
   * Neither key nor type is checked here; a blank key or null type fails only when build() runs
   * the record constructor.
   */
  public static Builder of(String key, ValueType type) {
    return new Builder(key, type);
  }

  /** 키에서 '<' 앞까지의 접두부. '<' 가 없으면 키 전체. */
  public String openNamePrefix() {
    // Example: for "subsystemLog.<name>" lt is 13 and the prefix is "subsystemLog."; for
    // "locations" lt is -1 and the whole key is returned.
    int lt = key.indexOf('<');
    return lt < 0 ? key : key.substring(0, lt);
  }

  /** 이름이 secretNamePattern 중 하나와 대소문자 무시로 정확히 일치하면 true. */
  public boolean isSecretByName(String name) {
    // A null name counts as not secret instead of throwing, and with an empty pattern list the
    // loop never runs, so every name is non-secret.
    if (name == null) {
      return false;
    }
    // Each pattern must equal the whole name ignoring case. For example, "password" matches
    // "PASSWORD" but not "dbPassword", and no wildcard or regex matching is done.
    for (var pat : secretNamePattern) {
      if (pat.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** Builder. 기본값은 SINGLE/OPTIONAL/COMMON/ACTIVE/NONE, 치환 허용. */
  public static final class Builder {
    private final String key;
    private final ValueType type;
    /**
     * Each default must stay non-null, because the record constructor rejects nulls and build()
     * would otherwise fail for every spec that skips this setter.
     */
    private Cardinality cardinality = Cardinality.SINGLE;
    private Requirement requirement = Requirement.OPTIONAL;
    private Optional<String> defaultValue = Optional.empty();
    private List<String> allowedValues = List.of();
    private String description = "";
    private List<String> requirementIds = List.of();
    private BootScope bootScope = BootScope.COMMON;
    private boolean secret = false;
    private List<String> secretNamePattern = List.of();
    private KeyStatus status = KeyStatus.ACTIVE;
    private PathRole pathRole = PathRole.NONE;
    private boolean openName = false;
    private boolean interpolate = true;

    private Builder(String key, ValueType type) {
      this.key = key;
      this.type = type;
    }

    /**
     * Each setter overwrites its field and returns this for chaining, so a repeated call keeps the
     * last value. No setter restores SINGLE cardinality or OPTIONAL requirement.
     */
    public Builder list() { cardinality = Cardinality.LIST; return this; }
    public Builder required() { requirement = Requirement.REQUIRED; return this; }
    public Builder conditional() { requirement = Requirement.CONDITIONAL; return this; }
    /**
     * def(null) throws at once because Optional.of rejects null, and allow, reqIds and secretNames
     * likewise throw on null elements through List.of.
     */
    public Builder def(String value) { defaultValue = Optional.of(value); return this; }
    public Builder allow(String... values) { allowedValues = List.of(values); return this; }
    /**
     * desc, boot, status and pathRole accept null here; such a null is caught only by the record
     * constructor when build() is called.
     */
    public Builder desc(String text) { description = text; return this; }
    public Builder reqIds(String... ids) { requirementIds = List.of(ids); return this; }
    public Builder boot(BootScope scope) { bootScope = scope; return this; }
    public Builder secret() { secret = true; return this; }
    public Builder secretNames(String... names) { secretNamePattern = List.of(names); return this; }
    public Builder status(KeyStatus s) { status = s; return this; }
    public Builder pathRole(PathRole role) { pathRole = role; return this; }
    public Builder openName() { openName = true; return this; }
    public Builder noInterpolate() { interpolate = false; return this; }

    /**
     * Each call makes a new record from the current fields, so one Builder can yield several specs
     * if setters change between calls.
     */
    public ConfigKeySpec build() {
      return new ConfigKeySpec(
          key, type, cardinality, requirement, defaultValue, allowedValues,
          description, requirementIds, bootScope, secret, secretNamePattern,
          status, pathRole, openName, interpolate);
    }
  }
}
