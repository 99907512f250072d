/*
 * Value record pairing an XML document's root element name with its optional DOCTYPE public and
 * system identifiers, validated once at construction.
 */
package tgen.spi;

import java.util.Optional;

/**
 * 소스 XML 의 "지문"을 값으로 옮겨 놓은 것.
 *
 * <ul>
 *   <li>{@code rootElement} - 문서(시작점)의 루트 요소 이름. 비어 있을 수 없다.</li>
 *   <li>{@code publicId}/{@code systemId} - {@code DocumentType} 의 식별자. 없으면 {@link Optional#empty()}.</li>
 * </ul>
 */
public record XmlProbe(String rootElement, Optional<String> publicId, Optional<String> systemId) {

    public XmlProbe(String rootElement, Optional<String> publicId, Optional<String> systemId) {
        // The null test runs first so isEmpty is never called on null; a whitespace-only name like
        // " " still passes.
        if (rootElement == null || rootElement.isEmpty()) {
            throw new IllegalArgumentException("rootElement 는 비어 있을 수 없다");
        }
        // Rejecting null Optionals means accessors never return null; absence is only
        // Optional.empty().
        if (publicId == null) {
            throw new IllegalArgumentException("publicId 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (systemId == null) {
            throw new IllegalArgumentException("systemId 는 null 일 수 없다(없으면 Optional.empty())");
        }
        this.rootElement = rootElement;
        this.publicId = publicId;
        this.systemId = systemId;
    }
}
