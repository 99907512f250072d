/*
 * Records where information was found in a file and what kind of source produced it, using "" and
 * zero for unknown parts instead of null or negatives.
 */
package tgen.domain.common;

/**
 * 소스상의 위치.
 * @param file 파일 (위치 미상이면 "")
 * @param line 0 일 가능성을 열어둔다.
 * @param column 0 일가능성을 열어둔다.
 * 위치의 일관성을 지킨다. -1도 안되고 null 은 무조건 걸러진다.
 * origin 을 필수 값으로두고 origin 을 널을 걸러버린다.
 */
public record SourceLocation(String file,
                             int line,    // 0 = 위치 미상
                             int column,  // 0 = 위치 미상
                             Origin origin) {
    public SourceLocation {
        if (file == null) {
            throw new IllegalArgumentException("file 은 null 일 수 없다(위치 미상이면 \"\")");
        }
        if (origin == null) {
            throw new IllegalArgumentException("origin 은 null 일 수 없다");
        }
        if (line < 0) {
            throw new IllegalArgumentException(
                    "line 은 0 이상이어야 한다(0=모름): " + line);
        }
        if (column < 0) {
            throw new IllegalArgumentException(
                    "column 은 0 이상이어야 한다(0=모름): " + column);
        }
    }

    /** 줄과 열이 모두 0 이면 위치를 모르는 것으로 본다. */
    public boolean isLineUnknown() {
        // Both values must be zero, so a location with a known line but column 0 is not treated as
        // unknown.
        return line == 0 && column == 0;
    }
}
