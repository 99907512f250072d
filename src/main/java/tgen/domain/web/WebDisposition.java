/*
 * Result categories for a target on the web channel.
 */
package tgen.domain.web;

/** web 채널의 처리 결과. */
public enum WebDisposition {
    GENERATED,
    PLACEHOLDER,
    NOT_ANALYZED,
    NOT_APPLICABLE
}
