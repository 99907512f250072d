/*
 * Pairs the requested action with the optional options and an unmodifiable copy of the error
 * messages; the constructor does not check that action and options agree.
 */
package tgen.cli;

import java.util.List;
import java.util.Optional;

/**
 * 명령행 해석 결과 — 해석 성공·도움말·버전 요청·오류를 구분하는 값.
 *
 * @param action 무엇을 해야 하는지
 * @param options 해석된 옵션
 * @param errors 오류 메시지 목록
 */
public record CliParseResult(CliParseResult.Action action, Optional<CliOptions> options, List<String> errors) {

    /** 호출자가 따라야 할 동작. */
    public enum Action {
        RUN,
        HELP,
        VERSION,
        ERROR
    }

    public CliParseResult {
        if (action == null || options == null || errors == null) {
            throw new IllegalArgumentException("action·options·errors 는 null 일 수 없다");
        }
        errors = List.copyOf(errors);
    }
}
