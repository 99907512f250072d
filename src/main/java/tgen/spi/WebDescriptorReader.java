package tgen.spi;

import java.util.List;

import tgen.domain.common.Analyzed;
import tgen.domain.web.ServletMapping;

/**
 * 웹 서술자 리더.
 */
public interface WebDescriptorReader {

    /**
     * 서술자 리소스를 서블릿 매핑으로 읽는다.
     *
     * @param resource 서술자 리소스
     * @return 매핑 목록
     */
    Analyzed<List<ServletMapping>> read(WebDescriptorResource resource);
}
