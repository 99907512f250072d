/*
 * Classifies a CommentLine by its purpose, from explanation to warning.
 */
package tgen.domain.output;

/**
 * 주석 종류.
 */
public enum CommentKind {
    WHAT,   // "무엇을 하는가"
    WHY,    // "왜"
    TODO,   // 할 일
    WARN,   // 경고
    INFO    // 일반 안내
}
