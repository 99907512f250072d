package tgen.domain.code;

/**
 * import 선언 — 이름 표기와 static/on-demand 여부를 구조 필드로 보존한다.
 *
 * @param name     전체 이름 모양의 문자열(null·빈 문자열 불가)
 * @param isStatic static import 여부
 * @param onDemand on-demand({@code .*}) 여부
 */
public record ImportDecl(String name, boolean isStatic, boolean onDemand) {
    public ImportDecl {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
    }
}
