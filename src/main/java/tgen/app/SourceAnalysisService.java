/*
 * Turns one source file into a SourceFileRecord plus its type models and method bodies: read the
 * bytes, decode them under the encoding policy, then parse declarations and bodies. Each failure
 * point returns early with a SKIPPED record instead of throwing, so a caller looping over many
 * files gets a record for every one. Diagnostics build up along the path, and the decoding
 * diagnostics are kept on both the parse-failure and the success path.
 */
package tgen.app;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tgen.domain.body.MethodBody;
import tgen.domain.code.CharsetEvidence;
import tgen.domain.code.ParseStatus;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.framework.SourceLevel;
import tgen.spi.CharsetDetector;
import tgen.spi.DecodedText;
import tgen.spi.EncodingPolicy;
import tgen.spi.JavaSourceParser;
import tgen.spi.ParseDepth;
import tgen.spi.ParsedUnit;
import tgen.spi.SourceContentReader;
import tgen.spi.SourceFile;

/**
 * 파일 한 장을 읽기 → 문자셋 복호 → 구문 분석까지 처리한다. 읽기·구문 분석 실패는 건너뜀 기록으로 돌려준다.
 */
public final class SourceAnalysisService {
  /**
   * 파일 한 장을 처리한 결과. 실패·건너뜀에도 record는 있다.
   */
  public record FileAnalysis(SourceFileRecord record, List<TypeModel> types,
                             Map<MethodRef, MethodBody> bodies) {
    /**
     * A null types or bodies becomes an empty collection; both are copied into immutable
     * collections, which also reject null elements.
     */
    public FileAnalysis {
      if (record == null) {
        throw new IllegalArgumentException("record 는 null 일 수 없다");
      }
      types = List.copyOf(types == null ? List.of() : types);
      bodies = Map.copyOf(bodies == null ? Map.of() : bodies);
    }
  }

  private final SourceContentReader reader;
  private final CharsetDetector charsets;
  private final JavaSourceParser parser;

  public SourceAnalysisService(SourceContentReader reader, CharsetDetector charsets,
                               JavaSourceParser parser) {
    if (reader == null || charsets == null || parser == null) {
      throw new IllegalArgumentException("reader·charsets·parser 는 null 일 수 없다");
    }
    this.reader = reader;
    this.charsets = charsets;
    this.parser = parser;
  }

  /** 파일 한 장을 처리한다. 읽기·구문 분석 실패는 예외 대신 건너뜀 결과로 돌아온다. */
  public FileAnalysis analyze(SourceFile file, EncodingPolicy encoding, SourceLevel level) {
    if (file == null || encoding == null || level == null) {
      throw new IllegalArgumentException("file·encoding·level 은 null 일 수 없다");
    }
    String rel = file.relativePath();
    Outcome<byte[]> bytesOut = reader.read(file);
    // Any non-Ok outcome ends here, before decoding, so no charset is known yet and the short
    // skipped overload supplies defaults.
    if (!(bytesOut instanceof Outcome.Ok<byte[]> okBytes)) {
      Diagnostic why = diagOf(bytesOut, rel, "읽기 실패");
      return skipped(rel, level, why);
    }
    // decode returns a DecodedText rather than an Outcome, so it has no failure branch; its
    // problems arrive only as diagnostics.
    DecodedText decoded = charsets.decode(okBytes.value(), encoding);
    Outcome<ParsedUnit> parsed = parser.parse(file, decoded, level, ParseDepth.DECLARATIONS_AND_BODIES);
    if (!(parsed instanceof Outcome.Ok<ParsedUnit> okUnit)) {
      Diagnostic why = diagOf(parsed, rel, "구문 분석 실패");
      // On parse failure the decoded charset and evidence are kept, and the list holds the
      // decoding diagnostics first, then the parse failure reason.
      List<Diagnostic> ds = new ArrayList<>(decoded.diagnostics());
      ds.add(why);
      return skipped(rel, decoded.charset(), decoded.evidence(), level, ds);
    }
    ParsedUnit unit = okUnit.value();
    List<QualifiedName> typeNames = new ArrayList<>();
    for (TypeModel t : unit.types()) {
      typeNames.add(t.name());
    }
    // A unit the parser had to rewrite before it parsed is marked differently from a direct parse,
    // though both yield full type and body results.
    ParseStatus status =
        unit.rewritten() ? ParseStatus.PARSED_AFTER_REWRITE : ParseStatus.PARSED;
    // Diagnostic order in the record is decoding first, then parser.
    List<Diagnostic> ds = new ArrayList<>(decoded.diagnostics());
    ds.addAll(unit.diagnostics());
    SourceFileRecord record = new SourceFileRecord(rel, decoded.charset(), decoded.evidence(),
        unit.packageName(), unit.imports(), unit.parsedAt(), status, typeNames, ds);
    return new FileAnalysis(record, unit.types(), unit.bodies());
  }

  /**
   * Used only when reading fails, so the record falls back to UTF-8 with ASCII_ONLY evidence and
   * carries just the one failure diagnostic.
   */
  private static FileAnalysis skipped(String rel, SourceLevel level, Diagnostic why) {
    return skipped(rel, StandardCharsets.UTF_8, CharsetEvidence.ASCII_ONLY, level, List.of(why));
  }

  private static FileAnalysis skipped(String rel, Charset charset,
                                      CharsetEvidence ev, SourceLevel level,
                                      List<Diagnostic> diags) {
    // A skipped record carries the requested level where a parsed record carries unit.parsedAt(),
    // and it has an empty package name with no imports or type names.
    SourceFileRecord record = new SourceFileRecord(rel, charset, ev, "", List.of(), level,
        ParseStatus.SKIPPED, List.of(), diags);
    return new FileAnalysis(record, List.of(), Map.of());
  }

  /** 실패형 Outcome에서 진단을 꺼내고, 그 밖에는 PARSE_SKIPPED 진단을 만든다. */
  private static Diagnostic diagOf(Outcome<?> outcome, String rel, String fallbackMsg) {
    // The three failure variants each carry their own diagnostic. Any other non-Ok variant gets a
    // synthesized ERROR with PARSE_SKIPPED whose message is the fallback text, a colon and the
    // relative path.
    if (outcome instanceof Outcome.Failed<?> failed) {
      return failed.why();
    }
    if (outcome instanceof Outcome.Unsupported<?> u) {
      return u.why();
    }
    if (outcome instanceof Outcome.Unresolved<?> unresolved) {
      return unresolved.why();
    }
    return new Diagnostic(Severity.ERROR, ReasonCodes.PARSE_SKIPPED,
        fallbackMsg + ": " + rel, null, rel, List.of());
  }
}
