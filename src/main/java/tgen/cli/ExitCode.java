/*
 * Process exit codes the command line returns before a pipeline runs; the numbers match
 * PipelineExit, and COMMAND_LINE takes 2, which PipelineExit leaves free.
 */
package tgen.cli;

import tgen.app.PipelineExit;

/** 명령행·설정 단계 종료 코드. */
public enum ExitCode {
    OK(PipelineExit.OK),
    COMMAND_LINE(2),
    CONFIG(PipelineExit.CONFIG);

    private final int code;

    ExitCode(int code) {
        this.code = code;
    }

    /** 프로세스 종료 코드 정수값. */
    public int code() {
        return code;
    }
}
