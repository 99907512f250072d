package tgen.algo.codegen;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.ImportDecl;
import tgen.domain.code.TypeRef;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.Expr;
import tgen.domain.output.Stmt;

/**
 * JUnit 버전별 테스트 선언부·단언문 구성 Strategy.
 *
 * 1. 지원 버전과 필요한 최소 JDK 기능 레벨을 보고한다.
 * 2. 어노테이션·import·단언 구문을 버전에 맞게 구성한다.
 */
public interface JUnitDialect {

    /**
     * 주어진 JUnit 버전을 지원하면 true 반환.
     *
     * @param version 질의 대상 JUnit 버전
     * @return 지원 여부
     */
    boolean supports(JUnitVersion version);

    /**
     * 이 Dialect 가 필요로 하는 최소 JDK 기능 레벨 반환.
     *
     * @return 최소 JDK 기능 레벨
     */
    int minimumTargetJdkFeature();

    /**
     * 테스트 메서드 선언 Annotation 구성.
     *
     * @return 테스트 선언 Annotation
     */
    AnnotationUseModel testAnnotation();

    /**
     * 예외 기대를 포함한 테스트 메서드 선언 Annotation 구성.
     *
     * @param exceptionType 예외 클래스 타입
     * @return 예외 유형을 포함한 테스트 선언 Annotation
     */
    AnnotationUseModel testAnnotationExpecting(TypeRef exceptionType);

    /**
     * {@code Test} 어노테이션 import 선언 구성.
     *
     * @return Test import 선언
     */
    ImportDecl testImport();

    /**
     * 테스트 비활성화 표지 Annotation 반환. 표지가 없는 버전은 empty.
     *
     * @param reasonText 비활성화 사유 텍스트
     * @return 비활성 Annotation 또는 empty
     */
    Optional<AnnotationUseModel> disabledAnnotation(String reasonText);

    /**
     * 비활성화 표지 import 반환. 표지가 없는 버전은 empty.
     *
     * @return 비활성 표지 import 또는 empty
     */
    Optional<ImportDecl> disabledImport();

    /**
     * 각 테스트 전 실행되는 fixture 어노테이션 반환. 대응 표면이 없는 버전은 empty.
     *
     * @return 선행 fixture 어노테이션 또는 empty
     */
    Optional<AnnotationUseModel> beforeEachAnnotation();

    /**
     * 각 테스트 후 실행되는 fixture 어노테이션 반환. 대응 표면이 없는 버전은 empty.
     *
     * @return 후행 fixture 어노테이션 또는 empty
     */
    Optional<AnnotationUseModel> afterEachAnnotation();

    /**
     * fixture 어노테이션이 사용하는 import 반환.
     *
     * @return fixture 어노테이션 import 목록
     */
    List<ImportDecl> lifecycleImports();

    /**
     * 예외 발생 단언 문장 목록 구성.
     *
     * @param throwsType 기대 예외 타입
     * @param callBody 호출 구문 문장 목록
     * @return 예외 단언 문장 목록
     */
    List<Stmt> expectThrows(TypeRef throwsType, List<Stmt> callBody);

    /**
     * 테스트 메서드 시그니처에 기입할 예외 선언 타입 반환.
     *
     * @return throws 선언 타입
     */
    TypeRef throwsType();

    /**
     * non-null 단언 식 구성.
     *
     * @param instance 대상 객체 표현식
     * @return non-null 단언 식
     */
    Expr assertNotNull(Expr instance);

    /**
     * 조건 단언 식 구성.
     *
     * @param condition 단언 조건식
     * @param message 실패 메시지
     * @return 조건 단언 식
     */
    Expr assertTrue(Expr condition, Expr message);
}
