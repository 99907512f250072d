package tgen.domain.plan;

import tgen.domain.common.ReasonCode;

/** 미채움 안내 — 본문 TODO 항목과 그 사유. */
public record TodoNote(String text, ReasonCode reason) {

    public TodoNote {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("text 는 null·빈 문자열일 수 없다");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
    }
}
