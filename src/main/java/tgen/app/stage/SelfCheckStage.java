/*
 * Re-parses each generated test source with bodies, at the target JDK's language level, and keeps
 * only the sources that parse. It reads GENERATED and TARGET_JDK from the run context and writes
 * the survivors to CHECKED in their original order. Each failure adds one error diagnostic and one
 * to the dropped count.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.code.CharsetEvidence;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.framework.SourceLevel;
import tgen.domain.framework.TargetJdk;
import tgen.domain.output.GeneratedSource;
import tgen.spi.DecodedText;
import tgen.spi.JavaSourceParser;
import tgen.spi.ParseDepth;
import tgen.spi.ParsedUnit;
import tgen.spi.SourceFile;

/**
 * S13 "생성 산출물 자체검증". PER_CLASS.
 *
 * <p>생성된 {@link GeneratedSource} 문자열이 자바 소스로 구문 유효한지 {@link
 * tgen.spi.JavaSourceParser#parse} (DECLARATIONS_AND_BODIES) 로 점검한다. 성공한
 * {@link GeneratedSource} 만 CHECKED 로 올리고, 파싱에 실패한 항목은 {@code GEN_SYNTAX_CHECK_FAILED}
 * 드롭+진단으로 뺀다.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class SelfCheckStage implements PipelineStage {

    private final JavaSourceParser parser;

    /** 자바 소스 파서를 주입한다. */
    public SelfCheckStage(JavaSourceParser parser) {
        if (parser == null) {
            throw new IllegalArgumentException("parser 는 null 일 수 없다");
        }
        this.parser = parser;
    }

    @Override
    public StageId id() {
        return StageId.S13;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    /** 생성된 테스트 소스의 구문을 점검해 통과한 것만 CHECKED 로 올린다. */
    @Override
    public StageResult execute(RunContext ctx) {
        final List<GeneratedSource> generated = ctx.get(Slots.GENERATED);
        final TargetJdk jdk = ctx.get(Slots.TARGET_JDK);
        // Every source is parsed at the one language level taken from the configured target JDK.
        final SourceLevel level = new SourceLevel(jdk.level());

        final List<GeneratedSource> checked = new ArrayList<>();
        final List<Diagnostic> diags = new ArrayList<>();
        int failed = 0;
        for (final GeneratedSource g : generated) {
            // The generated text is already in memory, so it is wrapped as decoded text with its
            // own charset and a fixed charset-evidence value rather than read back from disk.
            final DecodedText decoded =
                    new DecodedText(
                            g.content(),
                            g.charset(),
                            CharsetEvidence.CONFIGURED_STRICT_OK,
                            false,
                            List.of());
            final SourceFile sourceFile = SourceFile.of(g.relativePath());
            final Outcome<ParsedUnit> out =
                    parser.parse(sourceFile, decoded, level, ParseDepth.DECLARATIONS_AND_BODIES);
            // Any outcome other than Ok counts as a failure; the diagnostic carries only the test
            // class name, not the parser's error details.
            if (out instanceof Outcome.Ok) {
                checked.add(g);
            } else {
                failed++;
                diags.add(
                        new Diagnostic(
                                Severity.ERROR,
                                ReasonCodes.GEN_SYNTAX_CHECK_FAILED,
                                "생성 소스가 구문 검증에 실패해 쓰지 않는다: "
                                        + g.testClass().sourceName(),
                                null,
                                g.testClass().sourceName(),
                                List.of()));
            }
        }
        // CHECKED is written even when empty, so a later stage finds the slot whenever this stage
        // has run.
        ctx.put(Slots.CHECKED, checked, id());

        final Map<ReasonCode, Integer> dropped = new LinkedHashMap<>();
        // The key is added only on failure, so a clean run reports an empty map; for example 5
        // generated with 1 failure gives input 5, output 4, dropped {GEN_SYNTAX_CHECK_FAILED: 1}.
        if (failed > 0) {
            dropped.put(ReasonCodes.GEN_SYNTAX_CHECK_FAILED, failed);
        }
        return new StageResult(id(), generated.size(), checked.size(), dropped, diags);
    }
}
