/*
 * Chooses which SqlMap reader handles an XML resource and returns that reader's outcome. The
 * content is probed once by XmlProbing. The probe is then offered to each reader's accepts in list
 * order, and the first match does the full read. Content with no detectable root becomes a Failed
 * outcome, and a root that no reader claims becomes Unsupported, so bad input yields an Outcome
 * rather than an exception. Only a null resource throws. The reader list is fixed at construction
 * and never changes afterwards.
 */
package tgen.infra.xml;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.spi.SqlMapReader;
import tgen.spi.SqlMapReaderRegistry;
import tgen.spi.SqlResource;
import tgen.spi.XmlProbe;

public final class DefaultSqlMapReaderRegistry implements SqlMapReaderRegistry {
    /**
     * All registered Sql map reader strategies, in probe order.
     *
     * <p>
     * Insertion order is the dispatch order: {@link #read} iterates the list and hands the resource to
     * the FIRST {@link SqlMapReader#accepts(XmlProbe)} match.
     */
    private final List<SqlMapReader> readers;

    /**
     * Constructs a registry with an explicit, ordered reader list.
     *
     * <p>
     * Order is the constructor invariant: the first reader whose {@code accepts} matches the probe wins,
     * so callers pass dialects in the required probe order (or use {@link #standard()}). The list is
     * defensively copied for immutability.
     *
     * @param readers ordered reader strategies; no {@code null} elements
     * @throws IllegalArgumentException when {@code readers} is {@code null} or contains a {@code null}
     */
    public DefaultSqlMapReaderRegistry(List<SqlMapReader> readers) {
        if (readers == null) {
            throw new IllegalArgumentException("readers 는 null 일 수 없다");
        }
        // Every element is checked up front so a null element is reported as
        // IllegalArgumentException, the same type as a null list, instead of the
        // NullPointerException that List.copyOf throws.
        for (SqlMapReader r : readers) {
            if (r == null) {
                throw new IllegalArgumentException("readers 에 null 원소가 있다");
            }
        }
        // The copy is unmodifiable, so later changes to the caller's list cannot alter the
        // dispatch order.
        this.readers = List.copyOf(readers);
    }

    /**
     * Builds the standard registry with the probe order iBATIS 2 → MyBatis 3 → iBATIS 1.
     *
     * @return a registry over {Ibatis2SqlMapReader, MyBatis3MapperReader, Ibatis1SqlMapReader}
     */
    public static DefaultSqlMapReaderRegistry standard() {
        // This order matters only when a probe could satisfy more than one reader, because the
        // earliest accepting reader wins.
        return new DefaultSqlMapReaderRegistry(List.of(
                new Ibatis2SqlMapReader(),
                new MyBatis3MapperReader(),
                new Ibatis1SqlMapReader()));
    }

    /**
     * Sniffs the resource and dispatches to the first accepting reader.
     *
     * <p>
     * A non-sniffable / malformed XML resource (the probe cannot find a root element) yields a
     * recoverable {@code Failed(SQL_XML_MALFORMED)}; a resource no registered reader recognizes yields
     * a recoverable {@code Unsupported(SQL_NOT_SQLMAP)}, never a thrown exception.
     * </p>
     *
     * @param resource the logical SqlMap XML resource
     * @return the accepting reader's outcome; {@code Failed(SQL_XML_MALFORMED)} on a non-sniffable
     *         XML; {@code Unsupported(SQL_NOT_SQLMAP)} when no reader recognizes the document
     * @throws IllegalArgumentException when {@code resource} is {@code null}
     */
    @Override
    public Outcome<SqlMapDocument> read(SqlResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource 는 null 일 수 없다");
        }
        // The probe is computed once and shared by every accepts call, while the chosen reader
        // parses the full content itself.
        Optional<XmlProbe> probe = XmlProbing.probe(resource.content());
        if (probe.isEmpty()) {
            // Non-sniffable / malformed XML — no root element can be determined.
            return new Outcome.Failed<>(diag(Severity.ERROR, ReasonCodes.SQL_XML_MALFORMED,
                    "루트 요소를 찾지 못함(깨진 XML 가능)", resource.path()));
        }
        // Example: for a root of mapper, the iBATIS 2 reader declines and the MyBatis 3 reader
        // accepts, so the iBATIS 1 reader is never consulted.
        for (SqlMapReader reader : readers) {
            if (reader.accepts(probe.get())) {
                // The accepting reader's outcome is returned unchanged, including its own
                // failures; no later reader is tried after a match.
                return reader.read(resource);
            }
        }
        // A well-formed XML that no registered reader recognizes (e.g. a stray non-SqlMap XML).
        return new Outcome.Unsupported<>(diag(Severity.INFO, ReasonCodes.SQL_NOT_SQLMAP,
                "SqlMap 이 아닌 XML(루트=" + probe.get().rootElement() + ") — 건너뜀", resource.path()));
    }

    /** Diagnostic factory — XML-stage diagnostics are anchored at the start of the resource. */
    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String path) {
        // Line and column 0 anchor the diagnostic at the start of the resource because the probe
        // carries no position. The path fills both the location and the separate path field, and
        // no related items are attached.
        return new Diagnostic(sev, code, msg, new SourceLocation(path, 0, 0, Origin.XML), path, List.of());
    }
}
