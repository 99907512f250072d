/*
 * Decides whether a configuration file is read as properties or xml without opening it. An
 * explicit hint is trimmed, lowercased and must be one of those two values; otherwise the file
 * name's extension decides. Every failure comes back as an Outcome.Failed holding one ERROR
 * diagnostic rather than an exception.
 */
package tgen.algo.config;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * config 파일 형식(properties/xml) 결정기.
 *
 * <p>확장자 기반 자동 판정과 {@code --config-format} 명시 지정을 지원하며,
 * <b>판정 불가 시 {@code CFG_FORMAT_UNDETERMINED} 로 명시 지정을 요구</b>하고
 * 내용으로 추측하지 않는다. 파일을 읽지 않고 <b>판정</b>만 한다.</p>
 */
public final class ConfigFormatResolver {

    /** 판정/지정으로 산출되는 정규화된 형식 값(소문자). */
    public static final String PROPERTIES = "properties";
    public static final String XML = "xml";

    /**
     * 형식을 결정한다. 지정 우선, 없으면 확장자, 그것도 없으면 오류.
     * @param fileName 설정 파일명(진단에 쓰이며, 지정이 없을 때 확장자 판정 대상)
     * @param formatHint {@code --config-format} 값(있으면 그 값만으로 결정, 허용값 외는 오류)
     * @return PROPERTIES|XML 또는 오류 진단
     * @throws IllegalArgumentException fileName/formatHint==null(Optional.empty 는 "미지정"의 정식 표현)
     */
    public Outcome<String> resolve(String fileName, Optional<String> formatHint) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName 은 null 일 수 없다");
        }
        if (formatHint == null) {
            throw new IllegalArgumentException("formatHint 는 null 일 수 없다(없으면 Optional.empty)");
        }
        if (formatHint.isPresent()) {
            // The hint overrides the extension entirely, so a hint of " XML " on
            // settings.properties resolves to xml.
            String hint = formatHint.get().trim().toLowerCase(Locale.ROOT);
            if (!PROPERTIES.equals(hint) && !XML.equals(hint)) {
                // No location is attached because the problem lies in the option, not the file;
                // the message echoes the hint as given, before trimming.
                return new Outcome.Failed<>(new Diagnostic(Severity.ERROR,
                        ReasonCodes.CFG_VALUE_INVALID,
                        "--config-format 값이 올바르지 않다. 기대: properties|xml, 실제: "
                                + formatHint.get() + ". 조치: properties 또는 xml 로 지정하십시오.",
                        null, fileName, List.of("R22-3")));
            }
            return new Outcome.Ok<>(hint);
        }
        // Only the suffix is compared, ignoring case, so App.XML is xml, while names like
        // config.txt, or names with no extension, fall through to the failure.
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".properties")) {
            return new Outcome.Ok<>(PROPERTIES);
        }
        if (lower.endsWith(".xml")) {
            return new Outcome.Ok<>(XML);
        }
        // Line and column are 0 because no file content was read.
        return new Outcome.Failed<>(new Diagnostic(Severity.ERROR,
                ReasonCodes.CFG_FORMAT_UNDETERMINED,
                "확장자로 형식을 알 수 없다. 기대: .properties 또는 .xml, 실제: '" + fileName
                        + "'. 조치: --config-format 으로 형식을 지정하십시오(내용으로 추측하지 않는다).",
                new SourceLocation(fileName, 0, 0, Origin.CONFIG), fileName, List.of("R22-3")));
    }
}
