/*
 * Result of finding SQL resources, with the roots searched and the roots skipped, all three lists
 * required non-null.
 */
package tgen.spi;

import java.nio.file.Path;
import java.util.List;

/**
 * 리소스 탐색 결과.
 *
 * @param resources     발견된 SQL 리소스
 * @param searchedRoots 탐색한 루트
 * @param missingRoots  건너뛴 루트
 */
public record LocatedResources(
        List<SqlResource> resources, List<Path> searchedRoots, List<Path> missingRoots) {

    public LocatedResources {
        if (resources == null || searchedRoots == null || missingRoots == null) {
            throw new IllegalArgumentException("resources·searchedRoots·missingRoots 는 null 일 수 없다");
        }
        // Unlike LocateResult there is no element scan, so a null element fails in List.copyOf
        // with NullPointerException instead.
        resources = List.copyOf(resources);
        searchedRoots = List.copyOf(searchedRoots);
        missingRoots = List.copyOf(missingRoots);
    }
}
