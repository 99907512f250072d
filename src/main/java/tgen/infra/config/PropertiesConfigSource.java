package tgen.infra.config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigReadException;
import tgen.domain.config.RawConfig;
import tgen.spi.ConfigSource;

/**
 * {@code .properties} 한 파일 로더(R6-1·R6-3).
 *
 * <p>{@link tgen.domain.config.RawConfig} 를 만든다 — 평탄 키-값, {@code sourceFormat=properties}.
 * {@link LineTrackingPropertiesReader} 로 줄 번호를 보존해 읽는다.
 *
 * <p>파일 없음·읽기 불가·인코딩 실패·파싱 오류 ⇒ {@link ConfigReadException}. 파싱 진단은
 * {@link LineTrackingPropertiesReader} 가 만든 첫 ERROR·FATAL 진단을 그대로 전달한다. 인코딩 진단만 이
 * 클래스(디코딩 단계)가 직접 만든다.
 *
 * <p><b>인코딩 정책 = UTF-8 strict</b>. 이 구현이 직접 UTF-8 로 디코딩하며, 복호화되지 않는 바이트가 있으면
 * {@code CFG_FILE_ENCODING} 으로 실패한다(대체 문자로 진행하지 않는다). 선행 UTF-8 BOM({@code U+FEFF})
 * 1글자는 중립화한다.
 */
public final class PropertiesConfigSource implements ConfigSource {

    /** 선행 UTF-8 BOM({@code U+FEFF}) — 디코딩 후 첫 글자면 중립화한다. */
    private static final char BOM = '\uFEFF';

    /**
     * Injected parser that turns decoded text into entries and diagnostics; what load returns
     * comes entirely from its result.
     */
    private final LineTrackingPropertiesReader reader;

    /**
     * @param reader 줄 번호를 보존해 읽는 properties 리더
     * @throws IllegalArgumentException reader 가 null
     */
    public PropertiesConfigSource(LineTrackingPropertiesReader reader) {
        // Rejecting null here means load never has to check the reader before calling it.
        if (reader == null) throw new IllegalArgumentException("reader 는 null 일 수 없다");
        this.reader = reader;
    }

    /**
     * {@code formatHint} 가 있으면 그 값이 {@code properties} 인지(대소문자 무시), 없으면 파일명이
     * {@code .properties} 로 끝나는지(대소문자 무시).
     */
    @Override
    public boolean supports(Path file, Optional<String> formatHint) {
        if (file == null || formatHint == null) {
            throw new IllegalArgumentException("file·formatHint 는 null 일 수 없다");
        }
        // A present hint wins over the extension: hint "xml" for a.properties gives false, and
        // hint " Properties " matches after trim.
        if (formatHint.isPresent()) {
            return "properties".equalsIgnoreCase(formatHint.get().trim());
        }
        Path name = file.getFileName();
        // getFileName is null for a root path; Locale.ROOT keeps lower-casing independent of the
        // default locale, so "App.PROPERTIES" also matches.
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith(".properties");
    }

    /**
     * @throws IllegalArgumentException file 이 null
     * @throws ConfigReadException 파일 없음·읽기 불가·인코딩 실패·parse 실패(R6-3)
     */
    @Override
    public RawConfig load(Path file) throws ConfigReadException {
        if (file == null) throw new IllegalArgumentException("file 은 null 일 수 없다");
        // String.valueOf turns a missing file name into the text "null" instead of failing; this
        // name labels every diagnostic the load produces.
        String name = String.valueOf(file.getFileName());

        // Decoding happens here, before the reader runs, so bad UTF-8 fails with CFG_FILE_ENCODING
        // before any parsing starts.
        byte[] bytes = readBytes(file, name);
        String content = decodeUtf8(bytes, name);

        PropertiesReadResult result = reader.read(content, name);
        // Only an ERROR or FATAL stops the load; lower-severity diagnostics are not carried into
        // the returned RawConfig.
        Diagnostic err = result.firstError();
        if (err != null) throw new ConfigReadException(err);

        return new RawConfig(result.entries(), "properties");
    }

    /**
     * 파일 바이트를 읽는다. 파일 없음·디렉터리·읽기 실패 ⇒ {@link ConfigReadException}(R6-3).
     *
     * @throws ConfigReadException 파일이 없거나 디렉터리이거나 읽을 수 없을 때
     */
    private static byte[] readBytes(Path file, String name) throws ConfigReadException {
        // The existence and directory checks give distinct reason codes; a file removed after
        // these checks still fails inside readAllBytes and is reported as not readable.
        if (!Files.exists(file)) {
            throw new ConfigReadException(fileDiag(ReasonCodes.CFG_FILE_NOT_FOUND, name,
                    "설정 파일이 없다: " + file + ". 조치: 경로를 확인하십시오."));
        }
        if (Files.isDirectory(file)) {
            throw new ConfigReadException(fileDiag(ReasonCodes.CFG_FILE_NOT_READABLE, name,
                    "설정 파일이 디렉터리다: " + file));
        }
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new ConfigReadException(fileDiag(ReasonCodes.CFG_FILE_NOT_READABLE, name,
                    "설정 파일을 읽을 수 없다: " + file + " (" + e.getClass().getSimpleName() + ")"), e);
        }
    }

    /**
     * UTF-8 strict 디코딩. 복호화 실패 ⇒ {@link ConfigReadException}({@code CFG_FILE_ENCODING}).
     * 성공 시 선행 BOM 1글자는 중립화한다.
     *
     * @throws ConfigReadException UTF-8 로 복호화되지 않는 바이트가 있을 때
     */
    private static String decodeUtf8(byte[] bytes, String name) throws ConfigReadException {
        // REPORT makes decode throw on bad bytes instead of substituting U+FFFD, so a truncated
        // multi-byte sequence at the end of the file fails the whole load.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            String s = decoder.decode(ByteBuffer.wrap(bytes)).toString();
            // 선행 BOM(U+FEFF) 중립화 — 첫 키에 붙지 않도록.
            if (!s.isEmpty() && s.charAt(0) == BOM) {
                s = s.substring(1);
            }
            return s;
        } catch (CharacterCodingException e) {
            throw new ConfigReadException(fileDiag(ReasonCodes.CFG_FILE_ENCODING, name,
                    "설정 파일은 UTF-8 이어야 한다. UTF-8 로 복호화되지 않는 바이트가 있다: " + name
                            + ". 조치: 파일을 UTF-8 로 저장하십시오(대체 문자로 진행하지 않는다)."), e);
        }
    }

    /** 파일 단위 진단({@code line=0}). 어떤 설정 파일인지({@code file}) 포함한다. */
    private static Diagnostic fileDiag(ReasonCode code, String name, String message) {
        // Line and column 0 mark a whole-file problem; the name fills both the location's file and
        // the diagnostic's own file field.
        return new Diagnostic(Severity.ERROR, code, message,
                new SourceLocation(name, 0, 0, Origin.CONFIG), name, List.of("R6-1", "R6-3"));
    }
}
