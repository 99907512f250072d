package tgen.spi;

import java.nio.file.Path;
import java.util.List;

/**
 * 리소스 로케이터 — 후보 root 에서 요청 리소스의 위치를 찾는다.
 */
public interface ResourceLocator {

    /**
     * 후보 root 에서 요청 리소스의 위치를 찾는다.
     *
     * @param candidates 후보 root 목록
     * @param resourceNames 요청 리소스 이름 목록
     * @return 발견 결과
     */
    LocatedResources locate(List<Path> candidates, List<String> resourceNames);
}
