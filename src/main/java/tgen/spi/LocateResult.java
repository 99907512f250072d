/*
 * Result of finding source files: the files found, the roots searched and the roots skipped, each
 * kept as an unmodifiable copy free of nulls.
 */
package tgen.spi;

import java.nio.file.Path;
import java.util.List;

/**
 * 소스 탐색 결과.
 *
 * @param files         발견된 소스 파일
 * @param searchedRoots 탐색한 루트 목록
 * @param missingRoots  건너뛴 루트
 */
public record LocateResult(List<SourceFile> files, List<Path> searchedRoots, List<Path> missingRoots) {
    public LocateResult {
        files = copy(files, "files");
        searchedRoots = copy(searchedRoots, "searchedRoots");
        missingRoots = copy(missingRoots, "missingRoots");
    }

    /**
     * One helper checks all three lists, naming the field in the error; empty lists pass.
     */
    private static <T> List<T> copy(List<T> src, String name) {
        if (src == null) {
            throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 목록)");
        }
        for (T t : src) {
            if (t == null) {
                throw new IllegalArgumentException(name + " 에 null 원소가 있다");
            }
        }
        return List.copyOf(src);
    }
}
