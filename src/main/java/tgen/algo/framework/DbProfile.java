package tgen.algo.framework;

import java.util.List;
import java.util.Optional;

import tgen.domain.framework.DbType;

/**
 * DbType의 프로파일 계약.
 *
 * <p>DB별 규약이 알고리즘 곳곳에 분산하는 것을 막기 위해 DB 경계를 <b>데이터 프로파일</b>로 단일화한다.
 * 미지정(OTHER)도 유효한 프로파일이다. 등록부 {@link DbProfileRegistry}가 불변 컬렉션으로 보관한다.
 */
public interface DbProfile {

    /** 이 프로파일이 대응하는 DB 종류. */
    DbType type();

    /** db.type 값으로 허용하는 소문자 별칭 목록. */
    List<String> aliases();

    /** 표준 드라이버 클래스. 없으면 빈 Optional. */
    Optional<String> defaultDriverClass();

    /** 레거시 호환 드라이버 클래스. */
    List<String> legacyDriverClasses();

    /** JDBC URL 템플릿 관례. */
    Optional<String> urlTemplate();

    /** 대응하는 DB임을 식별하는 URL 접두어(소문자 비교). 식별 불가능한 DB는 빈 목록. */
    List<String> urlPrefixes();

    /** productName 변형 식별 단서. 매칭은 양방향 contains(소문자)이며 정규식을 쓰지 않는다. */
    List<String> productNamePatterns();

    /** 드라이버 JAR 파일명 식별 단서. */
    List<String> driverJarNameHints();
}
