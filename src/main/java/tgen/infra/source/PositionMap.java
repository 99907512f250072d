/*
 * Per-line table of column insertions that converts columns in the rewritten text back to original
 * columns. A Builder collects (line, insert column, added length) entries in any order; build
 * sorts each line's entries by column and freezes them. toOriginalColumn then walks one line's
 * entries from left to right, subtracting the growth that lies before the queried column. Lines
 * with no entries map columns unchanged.
 */
package tgen.infra.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 재작성된 좌표의 열을 원본 좌표의 열로 되돌려 주는 <b>라인별 삽입 테이블</b>.
 *
 * <p>구식별자를 더 긴 생성 식별자로 치환하면 같은 줄 뒤쪽 토큰의 열이 밀린다. 줄마다
 * (삽입 열, 추가 길이) 를 기록해 두고, 주어진 열보다 왼쪽의 추가분을 빼서 원본 열을 얻는다.
 */
public final class PositionMap {

    // line -> [[rewrittenInsertCol1Based, addedLen], ...] (rewrittenInsertCol 오름차순)
    private final Map<Integer, List<int[]>> insertsByLine;

    /**
     * Receives the frozen map from build; the instance never changes afterwards.
     */
    private PositionMap(Map<Integer, List<int[]>> insertsByLine) {
        this.insertsByLine = insertsByLine;
    }

    /** 빌더를 만든다. 삽입을 전부 추가한 뒤 {@link Builder#build()} 로 잠근다. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 재작성 좌표(라인, 1-based 열)를 원본 열로 변환한다.
     * 같은 줄에서 이 열보다 왼쪽에 있는 추가분을 차감하고, 추가분 안의 열은 삽입 시작 열로 붙인다.
     *
     * @param line 1-based 라인
     * @param rewritten 재작성 좌표계의 1-based 열
     * @return 원본 좌표계의 1-based 열
     */
    public int toOriginalColumn(int line, int rewritten) {
        List<int[]> inserts = insertsByLine.get(line);
        if (inserts == null) {
            return rewritten;
        }
        int shift = 0;
        for (int[] ins : inserts) {
            int insCol = ins[0];
            int len = ins[1];
            // Example with one insert at column 9 of length 4: rewritten 14 gives 14-4=10,
            // rewritten 10 falls inside the added chars and gives 10-1=9, and rewritten 8 lies to
            // the left and stays 8.
            if (insCol + len <= rewritten) {
                shift += len;          // 삽입 전체가 왼쪽에 있다
            } else if (insCol <= rewritten) {
                // 삽입 범위 안의 열: 삽입 시작으로 붙인다
                shift += rewritten - insCol;
                break;
            } else {
                break;                 // 이후 삽입은 모두 오른쪽에 있다
            }
        }
        return rewritten - shift;
    }

    /** 삽입을 모아 {@link PositionMap} 을 만든다. */
    public static final class Builder {
        // line -> 삽입 리스트(가변, build 에서 정렬·복사)
        private final Map<Integer, List<int[]>> inserts = new TreeMap<>();

        private Builder() {
        }

        /**
         * @param line 1-based
         * @param rewrittenInsertCol 추가분이 시작되는 재작성 좌표계의 1-based 열
         * @param addedLen 치환으로 늘어난 문자 수(생성 이름 길이 - 원래 이름 길이)
         * @return this(체이닝)
         */
        public Builder addInsert(int line, int rewrittenInsertCol, int addedLen) {
            // Entries are appended as given, unsorted, with no check on column or length.
            inserts.computeIfAbsent(line, k -> new ArrayList<>())
                    .add(new int[]{rewrittenInsertCol, addedLen});
            return this;
        }

        /** 모은 삽입을 열 오름차순으로 정렬하고 불변화해 PositionMap 을 만든다. */
        public PositionMap build() {
            Map<Integer, List<int[]>> copy = new TreeMap<>();
            for (Map.Entry<Integer, List<int[]>> e : inserts.entrySet()) {
                List<int[]> list = new ArrayList<>(e.getValue());
                // Sorting is needed because toOriginalColumn stops at the first entry to the right
                // of the queried column.
                list.sort((a, b) -> Integer.compare(a[0], b[0]));
                copy.put(e.getKey(), List.copyOf(list));
            }
            // The lists and the map are copied into unmodifiable collections, so adding to the
            // builder later does not change maps already built.
            return new PositionMap(Map.copyOf(copy));
        }
    }
}
