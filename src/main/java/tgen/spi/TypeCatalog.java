package tgen.spi;

import java.util.List;

import tgen.domain.code.FieldModel;
import tgen.domain.code.MethodModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;

/**
 * 타입 카탈로그 — 타입·필드·메서드와 코드 사실을 저장하고 조회한다.
 */
public interface TypeCatalog {

    /** 소스 파일 하나와 그 타입들을 저장한다. */
    void saveSourceUnit(SourceFileRecord record, List<TypeModel> types);

    /** 정규 이름으로 타입을 찾는다. */
    Outcome<TypeModel> findType(QualifiedName name);

    /** 패키지와 단순 이름으로 타입들을 찾는다. */
    Analyzed<List<QualifiedName>> typesNamed(String packageName, String simpleName);

    /** 패키지 안의 타입들. */
    Analyzed<List<QualifiedName>> typesInPackage(String packageName);

    /** 이 타입의 직접 하위 타입들. */
    Analyzed<List<QualifiedName>> directSubtypesOf(QualifiedName type);

    /** 타입의 필드 한 개를 찾는다. */
    Outcome<FieldModel> findField(QualifiedName owner, String name);

    /** 타입에서 이름이 같은 메서드들. */
    Analyzed<List<MethodModel>> methodsNamed(QualifiedName owner, String name);

    /** 중복된 소스 타입들. */
    Analyzed<List<QualifiedName>> duplicateSourceTypes();

    /** 소스와 클래스 사이의 메서드 불일치. */
    Analyzed<List<MethodMismatch>> sourceVersusClass(QualifiedName type);

    /** 소스 타입들. */
    Analyzed<List<QualifiedName>> sourceTypes();

    /** 메서드의 코드 수준 사실. */
    Outcome<MethodCodeFacts> codeFactsOf(MethodRef method);

    /**
     * static 초기화의 대입 한 건.
     *
     * @param owner 필드를 선언한 타입의 정규 이름
     * @param field 대입 대상 필드 이름
     */
    Outcome<StaticInitAssignment> staticInitValue(QualifiedName owner, String field);

    /** 열거 타입의 상수들. */
    Analyzed<List<String>> enumConstantsOf(QualifiedName enumType);

    /** 이 메서드를 오버라이드하는 타입들. */
    Analyzed<List<QualifiedName>> overridersOf(MethodRef method);

}
