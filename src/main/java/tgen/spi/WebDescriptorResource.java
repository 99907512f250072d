/*
 * Raw web descriptor with a non-empty path and bytes; the array is cloned when stored and again by
 * each content() call, so changes to either copy never reach the record.
 */
package tgen.spi;

/**
 * 웹 서술자 한 개의 원본 — 경로와 바이트 내용.
 *
 * @param path 서술자 경로
 * @param content 원본 바이트
 */
public record WebDescriptorResource(String path, byte[] content) {

    public WebDescriptorResource {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path 는 null·빈 문자열일 수 없다");
        }
        if (content == null) {
            throw new IllegalArgumentException("content 는 null 일 수 없다");
        }
        content = content.clone();
    }

    /** 바이트의 방어 복사. */
    @Override
    public byte[] content() {
        return content.clone();
    }
}
