package tgen.domain.plan;

/** 비활성 테스트 표식. */
public enum DisabledMarker { JUNIT4_IGNORE, JUPITER_DISABLED }
