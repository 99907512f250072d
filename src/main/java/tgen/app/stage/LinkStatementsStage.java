/*
 * Links selected methods to SQL map statements when a statement index exists. Without
 * STATEMENT_INDEX the stage returns zero counts and publishes nothing, not even an empty
 * STATEMENT_CALLS. Otherwise each target method that has both a model and a body goes through a
 * StatementCallRecognizer. Recognised calls are stored per method, and every unrecognised call is
 * counted by reason and kept as a diagnostic in the StageResult.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.algo.resolve.Selection;
import tgen.algo.sqlmap.StatementCallRecognizer;
import tgen.algo.sqlmap.StatementIndex;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.body.MethodBody;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.ReasonCode;
import tgen.domain.sqlmap.StatementCall;

/**
 * PER_CLASS(10): SQL Map 문장 연결. 문장 색인이 없으면 전체 바이패스한다.
 * 색인이 있으면 선정 {@code selection.targetMethods} 각각의 본문에서 문장 호출을
 * {@link StatementCallRecognizer} 로 인식해 {@code STATEMENT_CALLS} 에 적재한다.
 *
 * <p>미인식 호출은 조용히 버리지 않고 사유별로 카운트하여 {@code dropped_reasons} 에 기록하고 진단으로 남긴다.
 */
public final class LinkStatementsStage implements PipelineStage {

    @Override
    public StageId id() {
        return StageId.S10;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        final Optional<StatementIndex> maybeIndex = ctx.find(Slots.STATEMENT_INDEX);
        if (maybeIndex.isEmpty()) {
            return new StageResult(id(), 0, 0, Map.of(), List.of());
        }
        final StatementIndex index = maybeIndex.get();

        final Selection selection = ctx.get(Slots.SELECTION);
        final ProjectModel project = ctx.get(Slots.PROJECT);
        // Uses find with an empty default, so an absent BODIES slot makes every method skip below
        // instead of failing.
        final Map<MethodRef, MethodBody> bodies = ctx.find(Slots.BODIES).orElse(Map.of());

        final StatementCallRecognizer recognizer = new StatementCallRecognizer();
        final Map<MethodRef, Analyzed<List<StatementCall>>> statementCalls = new LinkedHashMap<>();
        final Map<ReasonCode, Integer> dropped = new LinkedHashMap<>();
        final List<Diagnostic> diagnostics = new ArrayList<>();
        int candidates = 0;
        int recognizedTotal = 0;

        for (final MethodRef ref : selection.targetMethods()) {
            final MethodModel method = resolveMethod(project, ref);
            final MethodBody body = bodies.get(ref);
            // A method lacking a model or a body is skipped without counting, so it adds to
            // neither candidates nor dropped reasons.
            if (method == null || body == null) {
                continue;
            }
            final StatementCallRecognizer.Recognition rec = recognizer.recognize(method, body, index);
            final List<StatementCall> calls = rec.calls().value();
            final int recognized = calls.size();
            final int unrecognized = rec.unrecognized().size();
            // 후보 수 = 인식 성공 수 + 미인식 수.
            candidates += recognized + unrecognized;
            recognizedTotal += recognized;
            // Only methods with at least one recognised call get an entry, so a missing key means
            // zero calls or a skipped method.
            if (!calls.isEmpty()) {
                statementCalls.put(ref, rec.calls());
            }
            for (final Diagnostic d : rec.unrecognized()) {
                // Example: three unrecognised diagnostics with reasons A, A and B give dropped
                // {A=2, B=1}, and all three also go to the diagnostics list.
                dropped.merge(d.reason(), 1, Integer::sum);
                diagnostics.add(d);
            }
        }

        ctx.put(Slots.STATEMENT_CALLS, statementCalls, id());
        // Input is every candidate and output only the recognised ones, so their difference equals
        // the sum of the dropped counts.
        return new StageResult(id(), candidates, recognizedTotal, dropped, diagnostics);
    }

    /** MethodRef로 소유 타입에서 ref가 같은 첫 메서드를 찾는다. 없으면 null. */
    private static MethodModel resolveMethod(final ProjectModel project, final MethodRef ref) {
        final Optional<TypeModel> type = project.findType(ref.owner());
        if (type.isEmpty()) {
            return null;
        }
        for (final MethodModel m : type.get().methods()) {
            if (m.ref().equals(ref)) {
                return m;
            }
        }
        return null;
    }

}
