/*
 * Namespace choice; NONE is used when neither EE namespace applies. FrameworkProfile carries one.
 */
package tgen.domain.framework;

/** EE 네임스페이스(javax/jakarta/없음). */
public enum EeNamespace {
    JAVAX, JAKARTA, NONE
}
