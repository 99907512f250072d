/*
 * Parses decoded source text at a source level and depth, and reports the highest level it
 * supports.
 */
package tgen.spi;

import tgen.domain.common.Outcome;
import tgen.domain.framework.SourceLevel;

/**
 * Java 소스 파서.
 */
public interface JavaSourceParser {

    Outcome<ParsedUnit> parse(SourceFile file, DecodedText text, SourceLevel level, ParseDepth depth);

    /** 지원하는 최대 소스 레벨. */
    SourceLevel maxSupportedLevel();
}
