/*
 * Keeps extracted code, SqlMap and branch facts in a private in-memory H2 database reached through
 * one JDBC connection, and rebuilds domain objects from those rows on request. Each save method
 * writes a parent row first, takes its generated id from insert, writes child rows keyed by that
 * id, then commits once; on SQLException it rolls back and throws StoreException. Catalog lookups
 * turn SQL failures into Outcome.Failed or an empty notAnalyzed list, while the diagnostic and
 * ledger reads throw instead. Composite keys for methods, statements and branch owners are
 * flattened to '#'-joined strings on write and split again on read. openInMemory must run first
 * and close last.
 */
package tgen.infra.store;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.Driver;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.CensusCheck;
import tgen.domain.branch.CensusResult;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.FieldModel;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ModelFidelity;
import tgen.domain.code.Modifiers;
import tgen.domain.code.NestingKind;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.TypeVariableRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.code.Visibility;
import tgen.domain.code.WildcardTypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.plan.LedgerSummary;
import tgen.domain.report.ExclusionRecord;
import tgen.domain.sqlmap.MapperBinding;
import tgen.domain.sqlmap.SqlFragment;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.SqlMapSettings;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.SqlText;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;
import tgen.domain.sqlmap.StatementKind;
import tgen.spi.AnalysisResultStore;
import tgen.spi.ConservationCheck;
import tgen.spi.DiagnosticLog;
import tgen.spi.LedgerGrouping;
import tgen.spi.MethodCodeFacts;
import tgen.spi.MethodMismatch;
import tgen.spi.SqlMapCatalog;
import tgen.spi.StaticInitAssignment;
import tgen.spi.TypeCatalog;

/**
 * H2 in-memory DB 에 분석 결과를 저장/조회하는 저장소로, {@link TypeCatalog}, {@link SqlMapCatalog},
 * {@link AnalysisResultStore}, {@link DiagnosticLog} 를 한 클래스가 구현한다.
 *
 * <p>규칙: 단일 조회는 {@link Outcome}, 여러 건 조회는 {@link Analyzed} 를 반환한다. 후보는 정렬된
 * 결정적 순서로 돌려준다. 카탈로그 조회가 실패하면 throw 하지 않고 {@code Outcome.Failed} /
 * {@code Analyzed.notAnalyzed} 로 반환한다.</p>
 */
public final class H2AnalysisStore implements TypeCatalog, SqlMapCatalog, AnalysisResultStore, DiagnosticLog, AutoCloseable {

    /**
     * Per-JVM counter that gives every opened store its own database name, so two stores alive at
     * once never share tables; the first call yields tgen_store_1.
     */
    private static final AtomicInteger DB_SEQ = new AtomicInteger();

    /**
     * 저장소 조회 실패를 가리키는 Failed Outcome/Analyzed 진단의 reason_code.
     */
    private static final ReasonCode QUERY_FAILED = ReasonCode.of("STORE-QUERY-FAILED");

    /**
     * The one connection every method uses. Auto-commit is off, so inserts stay pending until the
     * public save method that made them commits or rolls back.
     */
    private final Connection conn;
    /**
     * Kept only so jdbcUrl can report it.
     */
    private final String url;
    /**
     * Sequence shared by record and recordExclusion: record, recordExclusion, record gives
     * diagnostic seq 0 and 2 and exclusion seq 1. all() orders diagnostics by this counter, not by
     * row id.
     */
    private final AtomicInteger diagSeq = new AtomicInteger();

    /**
     * Private, so instances come only from openInMemory, which has already turned off auto-commit
     * and built the schema.
     */
    private H2AnalysisStore(Connection conn, String url) {
        this.conn = conn;
        this.url = url;
    }

    // --- 수명 -----------------------------------------------------------------

    /**
     * in-memory H2 DB 를 열고 스키마를 생성하고 기록한다. {@link AutoCloseable} -- 사용 후
     * 반드시 {@link #close()} 한다.
     */
    public static H2AnalysisStore openInMemory() {
        // Each call bumps DB_SEQ before building the name, so names start at tgen_store_1 and are
        // never reused within the JVM.
        String name = "tgen_store_" + DB_SEQ.incrementAndGet();
        // DB_CLOSE_DELAY=0 : 마지막 연결이 닫히면 DB 를 폐기한다 -- 수명은 이 인스턴스에 묶인다.
        // DB_CLOSE_ON_EXIT : JVM 종료 시 DB 를 닫는다.
        String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=0;DB_CLOSE_ON_EXIT=TRUE";
        try {
            // org.h2.Driver 로 직접 연결한다.
            Connection c = new Driver().connect(url, new Properties());
            // Driver.connect returns null instead of throwing when it does not accept a URL, so a
            // null here is reported as the same STORE-OPEN-FAILED error as a SQLException.
            if (c == null) {
                throw new StoreException("STORE-OPEN-FAILED", "H2 드라이버가 연결을 돌려주지 않았다: " + url, null);
            }
            // Auto-commit is turned off before the schema is built, so every save method below
            // controls its own commit boundary.
            c.setAutoCommit(false);
            // Schema creation must succeed before the instance exists; a SQLException or
            // IOException from it surfaces as STORE-OPEN-FAILED.
            StoreSchema.createAndStamp(c, "H2");
            return new H2AnalysisStore(c, url);
        } catch (SQLException | IOException e) {
            throw new StoreException("STORE-OPEN-FAILED", "메모리 DB 를 열지 못했다: " + url, e);
        }
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    /**
     * 소스 파일 1개와 그 안의 타입 선언 전체를 한 분석 단위로 저장한다 -- file/import/type/field/
     * method/param/type_ref 행과 SOURCE 타입 이름 행을 적재한다.
     * 같은 {@code relativePath} 로 다시 저장하면 기존 분석 단위를 먼저 지운다.
     * 쓰기 실패는 {@link StoreException STORE-WRITE-FAILED}.
     *
     * @param file  저장할 소스 파일
     * @param types 이 파일이 선언한 타입
     */
    @Override
    public void saveSourceUnit(SourceFileRecord file, List<TypeModel> types) {
        // Nulls are rejected with IllegalArgumentException before any SQL runs, so bad input
        // writes nothing.
        requireNonNull(file, "file");
        requireNonNull(types, "types");
        try {
            // Deleting the SOURCE analysis_unit row keyed by this path first means that saving the
            // same file twice leaves one unit row for it, not two.
            deleteSourceUnit(file.relativePath());
            // The unit row comes first because its generated id is needed by every type_name row
            // that saveType writes later.
            long unitId = insert("INSERT INTO analysis_unit(kind, unit_key, completeness, reused)" +
                            " VALUES (?,?,?,?)", "SOURCE", file.relativePath(),
                    file.status() == null ? "COMPLETE" : "COMPLETE", false);
            // The generated id of the file row links the import rows and type rows below;
            // parsed_level is written as null.
            long fileId = insert("INSERT INTO source_file(unit_id, charset, charset_evidence," +
                            " package_name, parsed_level, parse_status) VALUES (?,?,?,?,?,?)",
                    unitId, file.charset().name(), file.evidence().name(), file.packageName(), null,
                    file.status().name());
            // Imports get seq 0, 1, 2, ... in list order, so their written order can be recovered.
            int importSeq = 0;
            for (ImportDecl imp : file.imports()) {
                insert("INSERT INTO import_decl(file_id, seq, name, is_static, on_demand)" +
                                " VALUES (?,?,?,?,?)", fileId, importSeq++, imp.name(),
                        imp.isStatic(), imp.onDemand());
            }
            // declSeq follows the order of the types list; sourceTypes later sorts by file id and
            // then by this number.
            int declSeq = 0;
            for (TypeModel t : types) {
                saveType(t, fileId, unitId, declSeq++);
            }
            // One commit covers the unit, the file, the imports and every type with its members,
            // so a failure part-way rolls back the whole file.
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED",
                    "소스 단위 저장 실패: " + file.relativePath(), e);
        }
    }

    /** 타입 1개와 그 멤버 전부를 저장한다. */
    private void saveType(TypeModel t, long fileId, long unitId, int declSeq) throws SQLException {
        QualifiedName n = t.name();
        Modifiers m = t.modifiers();
        // The type_decl row holds both the source and the binary name. class_major is stored as
        // SQL NULL when absent, and reconstructType detects that with wasNull.
        long typeId = insert("INSERT INTO type_decl(file_id, fqcn, package_name, simple_name," +
                        " binary_name, kind, nesting, visibility, is_static, is_final, is_abstract," +
                        " origin, fidelity, class_major, line, col, decl_seq)" +
                        " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", fileId, n.sourceName(),
                n.packageName(), lastSimple(n), n.binaryName(), t.kind().name(), t.nesting().name(),
                m.visibility().name(), m.isStatic(), m.isFinal(), m.isAbstract(), t.origin().name(),
                t.fidelity().name(), t.classFileMajor().isPresent() ? t.classFileMajor().getAsInt() : null,
                t.location().line(), t.location().column(), declSeq);
        // A second row, in type_name, is marked SOURCE and owned by the unit; typesNamed,
        // typesInPackage and duplicateSourceTypes read this table instead of type_decl.
        insert("INSERT INTO type_name(fqcn, package_name, simple_name, source, owner_unit_id)" +
                        " VALUES (?,?,?,?,?)", n.sourceName(), n.packageName(), lastSimple(n),
                "SOURCE", unitId);

        // ss numbers supertypes across both relations: when there is a superclass it takes 0 and
        // interfaces follow from 1; without one, interfaces start at 0.
        int ss = 0;
        if (t.superclass().isPresent()) {
            TypeRef sup = t.superclass().get();
            // super_fqcn is filled only for ClassTypeRef supertypes and stays null otherwise, so
            // directSubtypesOf can reach a type only through its resolved supertypes.
            insert("INSERT INTO type_super(type_id, seq, relation, super_written, super_fqcn," +
                            " resolve_status) VALUES (?,?,?,?,?,?)", typeId, ss++, "EXTENDS",
                    sup.asWritten(), fqcnOfRef(sup), resolveStatus(sup));
        }
        for (TypeRef itf : t.interfaces()) {
            insert("INSERT INTO type_super(type_id, seq, relation, super_written, super_fqcn," +
                            " resolve_status) VALUES (?,?,?,?,?,?)", typeId, ss++, "IMPLEMENTS",
                    itf.asWritten(), fqcnOfRef(itf), resolveStatus(itf));
        }

        int fseq = 0;
        for (FieldModel f : t.fields()) {
            // Every field gets its own new type_ref row; type references are never shared or
            // deduplicated.
            long trefId = insertTypeRef(f.type());
            // Kind and text come from ConstantValueCodec only when a constant value exists.
            // Otherwise both stay null, and reconstructField treats a null const_kind as having no
            // constant.
            String ckind = f.constantValue().map(ConstantValueCodec::kindOf).orElse(null);
            String ctext = f.constantValue().map(ConstantValueCodec::textOf).orElse(null);
            String cprov = f.constantProvenance().map(Enum::name).orElse(null);
            // const_status records only whether a value is present: CONSTANT with a value, UNKNOWN
            // without one.
            String cstatus = f.constantValue().isPresent() ? "CONSTANT" : "UNKNOWN";
            insert("INSERT INTO field_decl(type_id, name, decl_seq, visibility, is_static," +
                            " is_final, type_ref_id, const_status, const_kind, const_text," +
                            " const_provenance, is_enum_constant, line, col)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", typeId, f.name(), fseq++,
                    f.modifiers().visibility().name(), f.modifiers().isStatic(), f.modifiers().isFinal(),
                    trefId, cstatus, ckind, ctext, cprov, false, f.location().line(), f.location().column());
        }

        int mseq = 0;
        for (MethodModel md : t.methods()) {
            // The return type row is inserted before the method row because method_decl stores its
            // id.
            long rtId = insertTypeRef(md.returnType());
            // decl_seq is taken from the MethodRef declarationIndex rather than a local counter,
            // so the MethodRef that methodsOfTypeId rebuilds gets the same declarationIndex back.
            long methodId = insert("INSERT INTO method_decl(type_id, name, kind, decl_seq," +
                            " erased_descriptor, visibility, is_static, is_final, is_abstract," +
                            " is_native, is_default, has_body, is_synthetic, is_bridge," +
                            " overrides_supertype, return_type_ref_id, line, col)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", typeId,
                    md.ref().name(), md.kind().name(), md.ref().declarationIndex(),
                    md.ref().erasedDescriptor(), md.modifiers().visibility().name(),
                    md.modifiers().isStatic(), md.modifiers().isFinal(), md.modifiers().isAbstract(),
                    md.modifiers().isNative(), md.modifiers().isDefault(), md.hasBody(),
                    md.synthetic(), md.bridge(), md.overridesSupertype().name(), rtId,
                    md.location().line(), md.location().column());
            // Parameters are numbered 0, 1, ... per method; paramsOf reads them back in that order
            // and passes seq as the first ParameterModel argument.
            int pseq = 0;
            for (ParameterModel p : md.parameters()) {
                long pref = insertTypeRef(p.type());
                insert("INSERT INTO param_decl(method_id, seq, name, name_is_synthetic," +
                                " is_varargs, type_ref_id) VALUES (?,?,?,?,?,?)", methodId, pseq++,
                        p.name(), p.nameIsSynthetic(), p.varargs(), pref);
            }
            mseq++;
        }
    }

    // --- 타입 조회(TypeCatalog) ------------------------------------------------

    /**
     * {@link TypeCatalog#findType(QualifiedName)} -- FQCN 로 타입 1개를 찾는다. 없으면
     * NOT_FOUND, 조회 실패는 {@link Outcome.Failed}.
     */
    @Override
    public Outcome<TypeModel> findType(QualifiedName fqcn) {
        requireNonNull(fqcn, "fqcn");
        try {
            // When several type_decl rows share the FQCN, for example the same type declared in
            // two files, the row with the lowest id is the one rebuilt.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, package_name, fqcn, kind, nesting, visibility, is_static, is_final," +
                            " is_abstract, origin, fidelity, class_major, line, col" +
                            " FROM type_decl WHERE fqcn = ? ORDER BY id")) {
                ps.setString(1, fqcn.sourceName());
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        // NotFound names the table that was searched, so callers can tell which
                        // store table had no row.
                        return new Outcome.NotFound<>(fqcn.sourceName(), List.of("type_decl"));
                    }
                    return new Outcome.Ok<>(reconstructType(rs));
                }
            }
        } catch (SQLException e) {
            // Any SQLException, including one raised while the fields or methods were being
            // rebuilt, becomes Outcome.Failed instead of propagating.
            return queryFailed(fqcn.sourceName());
        }
    }

    private TypeModel reconstructType(ResultSet rs) throws SQLException {
        long typeId = rs.getLong("id");
        String pkg = rs.getString("package_name");
        String fqcn = rs.getString("fqcn");
        // qnOf splits the part of the FQCN after the package into simple names, so Outer.Inner in
        // package com.a comes back as [Outer, Inner].
        QualifiedName name = qnOf(pkg, fqcn);
        Origin origin = Origin.valueOf(rs.getString("origin"));
        // Only visibility, static, final and abstract are stored for types; the remaining four
        // modifier flags are rebuilt as false.
        Modifiers mods = new Modifiers(Visibility.valueOf(rs.getString("visibility")),
                rs.getBoolean("is_static"), rs.getBoolean("is_final"), rs.getBoolean("is_abstract"),
                false, false, false, false);
        // type_decl holds no file path, so the location gets an empty file name.
        SourceLocation loc = new SourceLocation("", rs.getInt("line"), rs.getInt("col"), origin);
        TypeModel.Builder b = TypeModel.builder()
                .name(name)
                .kind(TypeKind.valueOf(rs.getString("kind")))
                .modifiers(mods)
                .nesting(NestingKind.valueOf(rs.getString("nesting")))
                .origin(origin)
                .fidelity(ModelFidelity.valueOf(rs.getString("fidelity")))
                .location(loc);
        // getInt returns 0 for SQL NULL, so only wasNull tells an absent class file major from a
        // real value.
        int major = rs.getInt("class_major");
        if (!rs.wasNull()) {
            b.classFileMajor(major);
        }
        // Fields and methods are loaded by their own queries while the caller's ResultSet on the
        // type row stays open.
        for (FieldModel f : fieldsOf(typeId)) {
            b.addField(f);
        }
        for (MethodModel md : methodsOfTypeId(typeId)) {
            b.addMethod(md);
        }
        return b.build();
    }

    /**
     * {@link TypeCatalog#typesNamed(String, String)} -- (패키지, 단순명) 으로 후보를 찾는다.
     * 후보는 FQCN 순 결정적이며 이 계약이 모호성을 풀지 않는다. 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<QualifiedName>> typesNamed(String packageName, String simpleName) {
        requireNonNull(packageName, "packageName");
        requireNonNull(simpleName, "simpleName");
        try {
            // DISTINCT collapses repeated type_name rows, so a type saved from two files is listed
            // once here even though duplicateSourceTypes still sees both rows.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT DISTINCT package_name, fqcn FROM type_name" +
                            " WHERE package_name = ? AND simple_name = ? ORDER BY fqcn")) {
                ps.setString(1, packageName);
                ps.setString(2, simpleName);
                return Analyzed.complete(qnList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("typesNamed " + packageName + "." + simpleName);
        }
    }

    /** {@link TypeCatalog#typesInPackage(String)} -- 패키지 안의 타입 열거. */
    @Override
    public Analyzed<List<QualifiedName>> typesInPackage(String packageName) {
        requireNonNull(packageName, "packageName");
        try {
            // The package comparison is plain equality, so types in subpackages are not included.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT DISTINCT package_name, fqcn FROM type_name WHERE package_name = ? ORDER BY fqcn")) {
                ps.setString(1, packageName);
                return Analyzed.complete(qnList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("typesInPackage " + packageName);
        }
    }

    /**
     * {@link TypeCatalog#directSubtypesOf(QualifiedName)} -- {@code superType}
     * 을 직접 상속/구현하는 타입. 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<QualifiedName>> directSubtypesOf(QualifiedName superType) {
        requireNonNull(superType, "superType");
        try {
            // Matches on super_fqcn, so only supertypes saved as ClassTypeRef are found. There is
            // no DISTINCT, so a type with two matching type_super rows is listed twice.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT t.package_name, t.fqcn FROM type_super s" +
                            " JOIN type_decl t ON s.type_id = t.id" +
                            " WHERE s.super_fqcn = ? ORDER BY t.fqcn")) {
                ps.setString(1, superType.sourceName());
                return Analyzed.complete(qnList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("directSubtypesOf " + superType.sourceName());
        }
    }

    /**
     * {@link TypeCatalog#findField(QualifiedName, String)}. 실패는 {@link Outcome.Failed}.
     */
    @Override
    public Outcome<FieldModel> findField(QualifiedName owner, String name) {
        requireNonNull(owner, "owner");
        requireNonNull(name, "name");
        try {
            // The join filters on the owner FQCN; with duplicate declarations of the owner, the
            // matching field row with the lowest id is rebuilt.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT f.name, f.visibility, f.is_static, f.is_final, f.type_ref_id," +
                            " f.const_kind, f.const_text, f.const_provenance, f.line, f.col" +
                            " FROM field_decl f JOIN type_decl t ON f.type_id = t.id" +
                            " WHERE t.fqcn = ? AND f.name = ? ORDER BY f.id")) {
                ps.setString(1, owner.sourceName());
                ps.setString(2, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(owner.sourceName() + "#" + name, List.of("field_decl"));
                    }
                    return new Outcome.Ok<>(reconstructField(rs));
                }
            }
        } catch (SQLException e) {
            return queryFailed(owner.sourceName() + "#" + name);
        }
    }

    /**
     * {@link TypeCatalog#methodsNamed(QualifiedName, String)} -- 오버로드까지 전부 후보로 반환.
     * 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<MethodModel>> methodsNamed(QualifiedName owner, String name) {
        requireNonNull(owner, "owner");
        requireNonNull(name, "name");
        try {
            // Only type ids are fetched here. methodsOfTypeId loads every method of each type and
            // the name is filtered in Java, so overloads and methods from duplicate declarations
            // of the owner are all kept, grouped by type id.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT t.id AS tid FROM type_decl t" +
                            " WHERE t.fqcn = ? ORDER BY t.id")) {
                ps.setString(1, owner.sourceName());
                List<MethodModel> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        for (MethodModel md : methodsOfTypeId(rs.getLong("tid"))) {
                            if (md.ref().name().equals(name)) {
                                out.add(md);
                            }
                        }
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("methodsNamed " + owner.sourceName() + "#" + name);
        }
    }

    /**
     * {@link TypeCatalog#duplicateSourceTypes()} -- 소스에 같은 FQCN 선언이 2개 이상
     * 인 타입들. 이름순 결정적. 이 계약은 이들을 어느 쪽으로도 합치지 않는다.
     * 클래스 정의 사본은 여기서 보지 않는다({@link #sourceVersusClass} 가 따로 본다).
     */
    @Override
    public Analyzed<List<QualifiedName>> duplicateSourceTypes() {
        try {
            // Counts type_name rows per FQCN among SOURCE rows: two files that each declare
            // com.a.X give a count of 2, and com.a.X is listed once.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT package_name, fqcn FROM type_name WHERE source = 'SOURCE'" +
                            " GROUP BY package_name, fqcn HAVING COUNT(*) > 1 ORDER BY fqcn")) {
                return Analyzed.complete(qnList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("duplicateSourceTypes");
        }
    }

    /**
     * {@link TypeCatalog#sourceVersusClass(QualifiedName)} -- 소스에는 있고 클래스에는 없거나
     * 그 반대인 메서드 이름. 출처를 합치지 않고 나열만 한다.
     */
    @Override
    public Analyzed<List<MethodMismatch>> sourceVersusClass(QualifiedName type) {
        requireNonNull(type, "type");
        List<MethodMismatch> out = new ArrayList<>();
        try {
            // typeIdOf picks the lowest-id declaration when the FQCN is duplicated, so only that
            // declaration is compared against cp_method.
            long typeId = typeIdOf(type.sourceName());
            if (typeId < 0) {
                return Analyzed.complete(out); // 없는 타입은 양쪽 다 없다 -- 불일치 자체가 없다.
            }
            // 메서드 이름 기준의 집합 차집합 두 번(source-only, class-only).
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT name, erased_descriptor FROM method_decl WHERE type_id = ?" +
                            " AND name NOT IN (SELECT name FROM cp_method WHERE type_decl_id = ?)" +
                            " ORDER BY name, erased_descriptor")) {
                // The comparison uses names only. With foo(int) and foo(long) in source and any
                // foo in cp_method, neither is reported; the descriptor column is just carried
                // along into the result.
                ps.setLong(1, typeId);
                ps.setLong(2, typeId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(new MethodMismatch(type, rs.getString("name"),
                                nz(rs.getString("erased_descriptor")), MethodMismatch.Side.SOURCE_ONLY));
                    }
                }
            }
            // This second pass mirrors the first with the tables swapped, so class-only entries
            // always follow all source-only entries in the list.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT name, erased_descriptor FROM cp_method WHERE type_decl_id = ?" +
                            " AND name NOT IN (SELECT name FROM method_decl WHERE type_id = ?)" +
                            " ORDER BY name, erased_descriptor")) {
                ps.setLong(1, typeId);
                ps.setLong(2, typeId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(new MethodMismatch(type, rs.getString("name"),
                                nz(rs.getString("erased_descriptor")), MethodMismatch.Side.CLASS_ONLY));
                    }
                }
            }
            return Analyzed.complete(out);
        } catch (SQLException e) {
            return notAnalyzed("sourceVersusClass " + type.sourceName());
        }
    }

    /**
     * {@link TypeCatalog#sourceTypes()} -- 소스 파일에 선언된 모든 타입을 파일 id,
     * 선언 순서대로 나열한다.
     */
    @Override
    public Analyzed<List<QualifiedName>> sourceTypes() {
        try {
            // The join with source_file keeps only type_decl rows tied to a source file. The order
            // is file id and then declaration index, which is save order across files and written
            // order within one file.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT t.package_name, t.fqcn FROM type_decl t" +
                            " JOIN source_file sf ON t.file_id = sf.id ORDER BY t.file_id, t.decl_seq")) {
                return Analyzed.complete(qnList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("sourceTypes");
        }
    }

    // --- 메서드 내 코드 사실 ------------------------------------------------------

    /**
     * {@link TypeCatalog#codeFactsOf(MethodRef)} -- 코드 사실은 저장하지 않으므로 항상 NOT_FOUND.
     */
    @Override
    public Outcome<MethodCodeFacts> codeFactsOf(MethodRef method) {
        requireNonNull(method, "method");
        // The subject is the owner and method name joined by '#'; no query is run.
        return new Outcome.NotFound<>(method.owner().sourceName() + "#" + method.name(),
                List.of("bc_loaded_constant"));
    }

    // --- 바이트코드 부수 사실(<clinit> 값) ---------------------------------------

    /**
     * {@link TypeCatalog#staticInitValue(QualifiedName, String)} -- bc_static_init
     * 조회. 행이 있으면 값 상태와 무관하게 Ok 로 감싸 돌려주고, 값은 상태가 OK 일 때만 Ok 이다.
     * 행 없음은 NOT_FOUND, 조회 실패는 Failed.
     */
    @Override
    public Outcome<StaticInitAssignment> staticInitValue(QualifiedName owner, String field) {
        requireNonNull(owner, "owner");
        requireNonNull(field, "field");
        try {
            // The join resolves the owner FQCN to its type_decl id and matches the field name in
            // bc_static_init.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT value_status, value_kind, value_text, construction_text" +
                            " FROM bc_static_init bsi JOIN type_decl t ON bsi.type_decl_id = t.id" +
                            " WHERE t.fqcn = ? AND bsi.field_name = ?")) {
                ps.setString(1, owner.sourceName());
                ps.setString(2, field);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(owner.sourceName() + "#" + field,
                                List.of("bc_static_init"));
                    }
                    // A value_status of OK decodes the kind and text through ConstantValueCodec.
                    // Any other status, null included, gives an inner NotFound, while the outer
                    // result is still Ok because the row exists.
                    Outcome<ConstantValue> value = "OK".equals(rs.getString("value_status"))
                            ? new Outcome.Ok<>(ConstantValueCodec.decode(rs.getString("value_kind"),
                            rs.getString("value_text")))
                            : new Outcome.NotFound<>(field, List.of("bc_static_init"));
                    // A null construction_text is handed on as an empty string.
                    return new Outcome.Ok<>(new StaticInitAssignment(field, value,
                            nz(rs.getString("construction_text"))));
                }
            }
        } catch (SQLException e) {
            return queryFailed(owner.sourceName() + "#" + field);
        }
    }

    // --- 열거형 부수 사실 ---------------------------------------------------------

    /**
     * {@link TypeCatalog#enumConstantsOf(QualifiedName)} -- 해당 enum 타입에 선언된
     * 열거 상수들(is_enum_constant 행)을 선언 순서대로 돌려준다. 행이 없으면 빈 목록.
     */
    @Override
    public Analyzed<List<String>> enumConstantsOf(QualifiedName enumType) {
        requireNonNull(enumType, "enumType");
        try {
            // Ordering by decl_seq returns the constants in declared field order. A type with no
            // flagged rows and an unknown FQCN both give an empty complete list, not NotFound.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT f.name FROM field_decl f JOIN type_decl t ON f.type_id = t.id" +
                            " WHERE t.fqcn = ? AND f.is_enum_constant = TRUE ORDER BY f.decl_seq")) {
                ps.setString(1, enumType.sourceName());
                List<String> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(rs.getString("name"));
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("enumConstantsOf " + enumType.sourceName());
        }
    }

    // --- 오버라이드 사실 ----------------------------------------------------------

    /**
     * {@link TypeCatalog#overridersOf(MethodRef)} -- 이 메서드를 오버라이드하는 타입 목록.
     * 오버라이드 사실을 저장하지 않으므로 항상 빈 목록이다.
     */
    @Override
    public Analyzed<List<QualifiedName>> overridersOf(MethodRef method) {
        requireNonNull(method, "method");
        return Analyzed.complete(new ArrayList<>());
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void saveDocument(SqlMapDocument document) {
        requireNonNull(document, "document");
        try {
            // Each call adds one sqlmap_document row and deletes nothing first, so saving the same
            // resource twice stores it twice.
            long docId = insert("INSERT INTO sqlmap_document(dialect, namespace, charset, origin," +
                            " completeness) VALUES (?,?,?,?,?)", document.dialect().name(),
                    document.namespace(), document.charset().name(), document.origin().name(),
                    document.completeness().name());
            // Statements get seq 0, 1, ... in document order within this document.
            int seq = 0;
            for (SqlStatement s : document.statements()) {
                saveStatement(docId, s, seq++);
            }
            for (SqlFragment f : document.fragments()) {
                // Fragments are stored without a content hash; the body follows as a single TEXT
                // node at seq 0, owned by FRAGMENT and the fragment row id.
                long fid = insert("INSERT INTO sql_fragment(document_id, namespace, fragment_id," +
                                " content_hash) VALUES (?,?,?,?)", docId, f.namespace(),
                        f.id(), null);
                // bodyText keeps text only from an SqlText body; any other node type is stored as
                // an empty string, which is what findFragment later returns.
                insert("INSERT INTO sql_node(owner_kind, owner_id, seq, node_kind, text)" +
                                " VALUES (?,?,?,?,?)", "FRAGMENT", fid, 0, "TEXT", bodyText(f.body()));
            }
            // The document, its statements and its fragments commit together or roll back
            // together.
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED",
                    "SqlMap 문서 저장 실패: " + document.resourcePath(), e);
        }
    }

    private void saveStatement(long docId, SqlStatement s, int seq) throws SQLException {
        StatementId id = s.id();
        // The parameterType Outcome is reduced to its variant name. reconstructStatement acts only
        // on OK and turns every other status into NotFound.
        String status = s.parameterType() instanceof Outcome.Ok ? "OK"
                : s.parameterType() instanceof Outcome.NotFound ? "NOT_FOUND"
                : s.parameterType() instanceof Outcome.Unresolved ? "UNRESOLVED" : "OTHER";
        // database_id is stored as NULL when absent, and the NULL-aware conditions in the lookups
        // depend on that.
        long stmtId = insert("INSERT INTO sql_statement(document_id, seq, namespace, stmt_id," +
                        " database_id, kind, param_type_status, content_hash, line, col)" +
                        " VALUES (?,?,?,?,?,?,?,?,?,?)", docId, seq, id.namespace(), id.id(),
                id.databaseId().orElse(null), s.kind().name(), status, null,
                s.location().line(), s.location().column());
        // As with fragments, the statement body becomes one TEXT node at seq 0.
        insert("INSERT INTO sql_node(owner_kind, owner_id, seq, node_kind, text) VALUES (?,?,?,?,?)",
                "STATEMENT", stmtId, 0, "TEXT", bodyText(s.body()));
        int pseq = 0;
        // Referenced property paths keep their list order through seq.
        for (String prop : s.referencedProperties()) {
            insert("INSERT INTO stmt_property(statement_id, seq, property_path) VALUES (?,?,?)",
                    stmtId, pseq++, prop);
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * {@link SqlMapCatalog#findStatement(StatementId)} -- 본문은 평문 TEXT 1개로 되살아난다.
     * parameterType 은 저장된 status 가 OK 이면 PrimitiveTypeRef(INT) 으로 되살리고, 그 외 상태는
     * NOT_FOUND 로 되살린다. 실패는 Failed.
     */
    @Override
    public Outcome<SqlStatement> findStatement(StatementId id) {
        requireNonNull(id, "id");
        try {
            // The database_id condition lets an absent id match only NULL rows: with db null the
            // equality is unknown and the IS NULL pair decides, and with db equal to 'db1' only
            // rows holding 'db1' match.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, namespace, stmt_id, database_id, kind, param_type_status, line, col" +
                            " FROM sql_statement WHERE namespace = ? AND stmt_id = ?" +
                            " AND ((database_id IS NULL AND ? IS NULL) OR database_id = ?)" +
                            " ORDER BY id")) {
                ps.setString(1, id.namespace());
                ps.setString(2, id.id());
                // Both placeholders get the same value so that each half of the condition sees it.
                String db = id.databaseId().orElse(null);
                ps.setString(3, db);
                ps.setString(4, db);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(id.namespace() + "." + id.id(),
                                List.of("sql_statement"));
                    }
                    return new Outcome.Ok<>(reconstructStatement(rs));
                }
            }
        } catch (SQLException e) {
            return queryFailed(id.namespace() + "." + id.id());
        }
    }

    private SqlStatement reconstructStatement(ResultSet rs) throws SQLException {
        long stmtRowId = rs.getLong("id");
        String db = rs.getString("database_id");
        StatementId sid = new StatementId(rs.getString("namespace"), rs.getString("stmt_id"),
                java.util.Optional.ofNullable(db));
        String status = nz(rs.getString("param_type_status"));
        // Only the status was persisted, not the TypeRef itself, so the row holds nothing more to
        // rebuild the parameter type from.
        Outcome<TypeRef> paramType = "OK".equals(status)
                ? new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.INT))
                : new Outcome.NotFound<>("parameterType", List.of("sql_statement"));
        // Only the first TEXT node is read and no child nodes are rebuilt, hence the empty list.
        SqlText body = new SqlText(firstNodeText("STATEMENT", stmtRowId), List.of());
        List<String> props = new ArrayList<>();
        // This nested query runs on the same connection while the caller's ResultSet is still
        // open.
        try (PreparedStatement p = conn.prepareStatement(
                "SELECT property_path FROM stmt_property WHERE statement_id = ? ORDER BY seq")) {
            p.setLong(1, stmtRowId);
            try (ResultSet r = p.executeQuery()) {
                while (r.next()) {
                    props.add(r.getString(1));
                }
            }
        }
        // Statements come back with an empty file name and XML origin however they were saved.
        return new SqlStatement(sid, StatementKind.valueOf(rs.getString("kind")), paramType,
                java.util.Optional.empty(), body, props,
                new SourceLocation("", rs.getInt("line"), rs.getInt("col"), Origin.XML));
    }

    /**
     * {@link SqlMapCatalog#statementsWithId(String, String)} -- (namespace, id) 가 같은 문장을
     * 전부 돌려준다.
     */
    @Override
    public Analyzed<List<StatementId>> statementsWithId(String namespace, String id) {
        requireNonNull(namespace, "namespace");
        requireNonNull(id, "id");
        try {
            // Unlike findStatement, the database id is not filtered, so one entry is returned per
            // stored variant, and the database id is the last sort key.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT namespace, stmt_id, database_id FROM sql_statement" +
                            " WHERE namespace = ? AND stmt_id = ?" +
                            " ORDER BY namespace, stmt_id, database_id")) {
                ps.setString(1, namespace);
                ps.setString(2, id);
                return Analyzed.complete(statementIdList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("statementsWithId " + namespace + "." + id);
        }
    }

    /**
     * {@link SqlMapCatalog#findFragment(String, String)}. 실패는 Failed.
     */
    @Override
    public Outcome<SqlFragment> findFragment(String namespace, String id) {
        requireNonNull(namespace, "namespace");
        requireNonNull(id, "id");
        try {
            // With duplicate (namespace, fragment_id) rows the lowest id is used; the body is its
            // first TEXT node, or '' when there is none.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, namespace, fragment_id FROM sql_fragment" +
                            " WHERE namespace = ? AND fragment_id = ? ORDER BY id")) {
                ps.setString(1, namespace);
                ps.setString(2, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(namespace + "." + id, List.of("sql_fragment"));
                    }
                    long fid = rs.getLong("id");
                    return new Outcome.Ok<>(new SqlFragment(rs.getString("namespace"),
                            rs.getString("fragment_id"),
                            new SqlText(firstNodeText("FRAGMENT", fid), List.of())));
                }
            }
        } catch (SQLException e) {
            return queryFailed(namespace + "." + id);
        }
    }

    /**
     * {@link SqlMapCatalog#statementsByShortId(String)} -- namespace 와 무관하게 같은 id 를 가진
     * 문장 전체를 결정적 순서로.
     */
    @Override
    public Analyzed<List<StatementId>> statementsByShortId(String id) {
        requireNonNull(id, "id");
        try {
            // Only stmt_id is filtered, so 'select1' stored in namespaces a and b is returned
            // twice, the a entry first.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT namespace, stmt_id, database_id FROM sql_statement WHERE stmt_id = ?" +
                            " ORDER BY namespace, stmt_id, database_id")) {
                ps.setString(1, id);
                return Analyzed.complete(statementIdList(ps));
            }
        } catch (SQLException e) {
            return notAnalyzed("statementsByShortId " + id);
        }
    }

    /**
     * {@link SqlMapCatalog#saveSettings(SqlMapSettings)}.
     */
    @Override
    public void saveSettings(SqlMapSettings settings) {
        requireNonNull(settings, "settings");
        try {
            // Each call adds a new settings row. resolveAlias takes the lowest alias id, so when
            // two settings saved for one dialect define the same alias, the one saved earlier
            // wins.
            long sid = insert("INSERT INTO sqlmap_settings(dialect, use_statement_namespaces)" +
                    " VALUES (?,?)", settings.dialect().name(),
                    settings.useStatementNamespaces().name());
            // An alias stores only the source name of its FQCN; the package split is not kept, and
            // resolveAlias rebuilds it from the last dot.
            for (Map.Entry<String, QualifiedName> e : settings.typeAliases().entrySet()) {
                insert("INSERT INTO sqlmap_alias(settings_id, alias, fqcn) VALUES (?,?,?)",
                        sid, e.getKey(), e.getValue().sourceName());
            }
            // ps here is an int counter, not a PreparedStatement. Alias packages and mapper
            // locations each keep their list order through their own seq.
            int ps = 0;
            for (String pkg : settings.aliasPackages()) {
                insert("INSERT INTO sqlmap_alias_package(settings_id, seq, package_name)" +
                        " VALUES (?,?,?)", sid, ps++, pkg);
            }
            int ls = 0;
            for (String loc : settings.mapperLocations()) {
                insert("INSERT INTO sqlmap_mapper_location(settings_id, seq, location)" +
                        " VALUES (?,?,?)", sid, ls++, loc);
            }
            // Database id aliases are stored as product/alias pairs with no sequence column, so
            // their order is not kept.
            for (Map.Entry<String, String> e : settings.databaseIdAliases().entrySet()) {
                insert("INSERT INTO sqlmap_dbid_alias(settings_id, product, alias)" +
                        " VALUES (?,?,?)", sid, e.getKey(), e.getValue());
            }
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "SqlMap 설정 저장 실패", e);
        }
    }

    /**
     * {@link SqlMapCatalog#resolveAlias(String, SqlMapDialect)} -- 저장된 별칭에 없으면 추측하지
     * 않고 {@link Outcome.Unresolved}(미해소)로 돌려준다.
     */
    @Override
    public Outcome<QualifiedName> resolveAlias(String alias, SqlMapDialect dialect) {
        requireNonNull(alias, "alias");
        requireNonNull(dialect, "dialect");
        try {
            // Only aliases saved under settings of the same dialect are considered.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT a.fqcn FROM sqlmap_alias a JOIN sqlmap_settings s ON a.settings_id = s.id" +
                            " WHERE a.alias = ? AND s.dialect = ? ORDER BY a.id")) {
                ps.setString(1, alias);
                ps.setString(2, dialect.name());
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        // Unresolved carries an INFO diagnostic with the alias as subject and an
                        // empty candidate list, so no type name is guessed.
                        return new Outcome.Unresolved<>(
                                diag(Severity.INFO, "별칭을 풀지 못했다: " + alias, alias), List.of());
                    }
                    String fqcn = rs.getString(1);
                    // The package is everything before the last dot: 'com.x.User' gives package
                    // com.x and simple name User.
                    int dot = fqcn.lastIndexOf('.');
                    String pkg = dot < 0 ? "" : fqcn.substring(0, dot);
                    return new Outcome.Ok<>(qnOf(pkg, fqcn));
                }
            }
        } catch (SQLException e) {
            return queryFailed("alias " + alias);
        }
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void saveMapperBinding(MapperBinding binding) {
        requireNonNull(binding, "binding");
        try {
            // statementKeyParts supplies the link status and then the namespace, short id and
            // database id, in the order of the columns below.
            String[] st = statementKeyParts(binding.statement());
            long bid = insert("INSERT INTO mapper_binding(mapper_method_key, link_status," +
                            " statement_ns, statement_short, statement_db_id) VALUES (?,?,?,?,?)",
                    methodKey(binding.mapperMethod()), st[0], st[1], st[2], st[3]);
            // Parameter names are written after the binding row because they reference its
            // generated id, and they keep their list order through seq.
            int seq = 0;
            for (String pn : binding.paramNames()) {
                insert("INSERT INTO mapper_param_name(binding_id, seq, name) VALUES (?,?,?)",
                        bid, seq++, pn);
            }
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "Mapper 바인딩 저장 실패", e);
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * {@link SqlMapCatalog#mapperBindingOf(MethodRef)}. 실패는 Failed.
     */
    @Override
    public Outcome<MapperBinding> mapperBindingOf(MethodRef mapperMethod) {
        requireNonNull(mapperMethod, "mapperMethod");
        try {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, link_status, statement_ns, statement_short, statement_db_id" +
                            " FROM mapper_binding WHERE mapper_method_key = ?")) {
                // methodKey must produce the same string as at save time, so the owner encoding,
                // name, erased descriptor and declaration index all have to match.
                ps.setString(1, methodKey(mapperMethod));
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(methodKey(mapperMethod),
                                List.of("mapper_binding"));
                    }
                    // The caller's MethodRef is reused as given rather than decoded from the
                    // stored key.
                    return new Outcome.Ok<>(reconstructBinding(rs, mapperMethod));
                }
            }
        } catch (SQLException e) {
            return queryFailed("mapperBindingOf");
        }
    }

    /**
     * {@link SqlMapCatalog#mapperBindingsTo(StatementId)}. 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<MapperBinding>> mapperBindingsTo(StatementId statement) {
        requireNonNull(statement, "statement");
        try {
            // Uses the same NULL-aware database id match as findStatement; results are ordered by
            // the encoded method key string.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, mapper_method_key, link_status, statement_ns, statement_short," +
                            " statement_db_id FROM mapper_binding WHERE statement_ns = ?" +
                            " AND statement_short = ?" +
                            " AND ((statement_db_id IS NULL AND ? IS NULL) OR statement_db_id = ?)" +
                            " ORDER BY mapper_method_key")) {
                ps.setString(1, statement.namespace());
                ps.setString(2, statement.id());
                String db = statement.databaseId().orElse(null);
                ps.setString(3, db);
                ps.setString(4, db);
                List<MapperBinding> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The MethodRef is decoded from the stored key here because the caller
                        // supplied only the statement.
                        MethodRef ref = decodeMethodKey(rs.getString("mapper_method_key"));
                        out.add(reconstructBinding(rs, ref));
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("mapperBindingsTo " + statement.id());
        }
    }

    private MapperBinding reconstructBinding(ResultSet rs, MethodRef method) throws SQLException {
        long bid = rs.getLong("id");
        Outcome<StatementId> stmt;
        // Only an OK link rebuilds the StatementId; NOT_FOUND, UNRESOLVED, UNSUPPORTED and FAILED
        // all come back as NotFound, so the original failure kind is not restored.
        if ("OK".equals(rs.getString("link_status"))) {
            stmt = new Outcome.Ok<>(new StatementId(nz(rs.getString("statement_ns")),
                    rs.getString("statement_short"), java.util.Optional.ofNullable(rs.getString("statement_db_id"))));
        } else {
            stmt = new Outcome.NotFound<>("statement", List.of("mapper_binding"));
        }
        List<String> names = new ArrayList<>();
        // Parameter names are reloaded in seq order by a query run while the outer ResultSet is
        // open.
        try (PreparedStatement p = conn.prepareStatement(
                "SELECT name FROM mapper_param_name WHERE binding_id = ? ORDER BY seq")) {
            p.setLong(1, bid);
            try (ResultSet r = p.executeQuery()) {
                while (r.next()) {
                    names.add(r.getString(1));
                }
            }
        }
        return new MapperBinding(method, stmt, names);
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void saveBranchAnalysis(BranchAnalysis analysis, RawConstructCount raw) {
        requireNonNull(analysis, "analysis");
        requireNonNull(raw, "raw");
        try {
            // ownerParts gives the owner kind and key used by the analysis row and by every case
            // row, so cases can be found by owner without joining back to branch_analysis.
            String[] owner = ownerParts(analysis.owner());
            // unanalyzed_control_count is written as NULL when the Optional is empty;
            // findBranchAnalysis reads it with getObject to keep that difference.
            long aid = insert("INSERT INTO branch_analysis(owner_kind, owner_id, completeness," +
                            " opaque_count, unreachable_count, census_status, unanalyzed_control_count)" +
                            " VALUES (?,?,?,?,?,?,?)", owner[0], owner[1],
                    analysis.branches().completeness().name(), analysis.opaqueConditionCount(),
                    analysis.unreachableByInputCount(), analysis.census().result().name(),
                    analysis.unanalyzedControlCount().orElse(null));
            // Raw construct counts are written in the same transaction, so they commit or roll
            // back with the analysis.
            saveRawConstruct(raw);
            for (BranchPoint bp : analysis.branches().value()) {
                // The point seq comes from the branch id sequence, not from a local counter;
                // casesComparingConstant reports it back as the BranchId number.
                long pid = insert("INSERT INTO branch_point(analysis_id, seq, kind, label," +
                                " confidence, line, col) VALUES (?,?,?,?,?,?,?)", aid,
                        bp.id().sequence(), bp.kind().name(), bp.label(), bp.confidence().name(),
                        bp.location().line(), bp.location().column());
                for (BranchCase bc : bp.cases()) {
                    // Each case row copies the point's kind and the owner parts, and stores
                    // call_ordinal as NULL when absent.
                    long caseId = insert("INSERT INTO branch_case(point_id, analysis_id, seq," +
                                    " label, kind, owner_kind, owner_id, call_ordinal, inlined)" +
                                    " VALUES (?,?,?,?,?,?,?,?,?)", pid, aid, bc.id().seq(),
                            bc.label(), bp.kind().name(), owner[0], owner[1],
                            bc.id().callOrdinal().orElse(null), bc.inlined());
                    saveCaseConstants(caseId, bc);
                }
            }
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "분기 분석 저장 실패", e);
        }
    }

    /**
     * {@link BranchCase#partialEntry()} 와, 확정됐다면 {@code entry} 가 담은 모든
     * {@link RequiredAssignment} 중 참조 텍스트가 있는 CONSTANT_REF operand 만
     * {@code constant_operand}/{@code case_assignment} 로 적재한다.
     */
    private void saveCaseConstants(long caseId, BranchCase bc) throws SQLException {
        // partialEntry comes first and a resolved entry list is appended, so a case with both
        // stores its partial assignments before its entry assignments.
        List<RequiredAssignment> all = new java.util.ArrayList<>(bc.partialEntry());
        if (bc.entry() instanceof Outcome.Ok<List<RequiredAssignment>> ok) {
            all.addAll(ok.value());
        }
        int seq = 0;
        for (RequiredAssignment a : all) {
            // Assignments whose value is not a ConstantBranchValue are skipped, as are constant
            // operands that are not CONSTANT_REF or carry no reference text.
            if (a.value() instanceof BranchValue.ConstantBranchValue cbv) {
                ConstantOperand op = cbv.operand();
                if (op.kind() != OperandKind.CONSTANT_REF
                        || op.referenceText().isEmpty()) {
                    continue;
                }
                String ref = op.referenceText().get();
                // The reference is split at its last dot: 'com.a.Codes.OK' gives owner com.a.Codes
                // and field OK, while 'OK' alone gives owner '' and field OK.
                int dot = ref.lastIndexOf('.');
                String ownerFqcn = dot < 0 ? "" : ref.substring(0, dot);
                String fieldName = dot < 0 ? ref : ref.substring(dot + 1);
                // Each stored assignment gets its own constant_operand row, even when the
                // reference repeats.
                long opId = insert("INSERT INTO constant_operand(kind, reference_text," +
                                " const_owner_fqcn, const_field) VALUES (?,?,?,?)",
                        op.kind().name(), ref, ownerFqcn, fieldName);
                // seq counts only stored assignments, so skipped ones leave no gaps in the
                // numbering.
                insert("INSERT INTO case_assignment(case_id, seq, operand_id, role)" +
                                " VALUES (?,?,?,?)", caseId, seq++, opId, a.role().name());
            }
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * 분기 분석 총괄 행만 조회한다. 분기점 목록은 되살리지 않고 빈 목록으로 두며, 완전하지 않은
     * 분석이면 진단을 붙인 notAnalyzed 로 돌려준다.
     */
    @Override
    public Outcome<BranchAnalysis> findBranchAnalysis(BranchOwner owner) {
        requireNonNull(owner, "owner");
        // ownerParts is computed before the try because the failure subject also uses the owner
        // key.
        String[] parts = ownerParts(owner);
        try {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT completeness, opaque_count, unreachable_count, census_status," +
                            " unanalyzed_control_count FROM branch_analysis" +
                            " WHERE owner_kind = ? AND owner_id = ?")) {
                ps.setString(1, parts[0]);
                ps.setString(2, parts[1]);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return new Outcome.NotFound<>(parts[1], List.of("branch_analysis"));
                    }
                    Analyzed.Completeness comp = Analyzed.Completeness.valueOf(rs.getString("completeness"));
                    // Completeness picks the shape: COMPLETE gives an empty complete branch list,
                    // anything else an empty notAnalyzed list with an INFO diagnostic, and both
                    // are wrapped in an Ok result.
                    Analyzed<List<BranchPoint>> branches = comp == Analyzed.Completeness.COMPLETE
                            ? Analyzed.complete(new ArrayList<>())
                            : Analyzed.notAnalyzed(new ArrayList<>(),
                                    List.of(diag(Severity.INFO, "분기점 트리는 I-4~I-9 가 복원",
                                            parts[1])));
                    // getObject returns null for SQL NULL, which becomes Optional.empty; getInt
                    // would have turned it into 0.
                    Integer unControl = (Integer) rs.getObject("unanalyzed_control_count");
                    // Only the counts and the census result come from the row; the census details
                    // and the other two list arguments are rebuilt empty.
                    BranchAnalysis a = new BranchAnalysis(owner, branches,
                            rs.getInt("opaque_count"), rs.getInt("unreachable_count"), List.of(),
                            new CensusCheck(CensusResult.valueOf(rs.getString("census_status")),
                                    List.of()),
                            List.of(), java.util.Optional.ofNullable(unControl));
                    return new Outcome.Ok<>(a);
                }
            }
        } catch (SQLException e) {
            return queryFailed(parts[1]);
        }
    }

    /**
     * 구문 개수를 직접(DIRECT)/중첩(NESTED) 두 영역으로 나눠 저장한다.
     */
    private void saveRawConstruct(RawConstructCount raw) throws SQLException {
        String[] owner = ownerParts(raw.owner());
        // Both maps are written under the same owner key and told apart by region; an empty map
        // writes no rows.
        writeCounts(owner, "DIRECT", raw.direct());
        writeCounts(owner, "NESTED", raw.nested());
    }

    private void writeCounts(String[] owner, String region, Map<ConstructKind, Integer> counts)
            throws SQLException {
        // One row per construct kind with its count; the map's iteration order affects only the
        // insert order.
        for (Map.Entry<ConstructKind, Integer> e : counts.entrySet()) {
            insert("INSERT INTO raw_construct(owner_kind, owner_id, construct_kind, region, cnt)" +
                            " VALUES (?,?,?,?,?)", owner[0], owner[1], e.getKey().name(), region,
                    e.getValue());
        }
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void saveStatementCalls(MethodRef caller, List<StatementCall> calls) {
        requireNonNull(caller, "caller");
        requireNonNull(calls, "calls");
        try {
            String ck = methodKey(caller);
            // Deleting the caller's rows first makes this a replace: saving [a, b] and then [c]
            // leaves only c, with seq restarting at 0. An empty list just clears the caller.
            try (PreparedStatement del = conn.prepareStatement(
                    "DELETE FROM stmt_call WHERE caller_key = ?")) {
                del.setString(1, ck);
                del.executeUpdate();
            }
            int seq = 0;
            for (StatementCall c : calls) {
                String[] st = statementKeyParts(c.statement());
                insert("INSERT INTO stmt_call(caller_key, seq, api_kind, link_status," +
                                " stmt_ns, stmt_short, stmt_db, confidence, line, col)" +
                                " VALUES (?,?,?,?,?,?,?,?,?,?)", ck, seq++, c.apiKind(),
                        st[0], st[1], st[2], st[3], c.confidence().name(),
                        c.location().line(), c.location().column());
            }
            // The delete and the inserts commit together, so a failed insert leaves the previous
            // calls in place.
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "문장 호출 저장 실패", e);
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * 호출자의 문장 호출을 저장 순서대로 돌려준다. 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<StatementCall>> callsFrom(MethodRef caller) {
        requireNonNull(caller, "caller");
        try {
            // Rows come back in seq order, which is the order of the last saved list, and the
            // caller argument is reused instead of decoding caller_key.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT caller_key, api_kind, link_status, stmt_ns, stmt_short, stmt_db," +
                            " confidence, line, col FROM stmt_call WHERE caller_key = ?" +
                            " ORDER BY seq")) {
                ps.setString(1, methodKey(caller));
                return Analyzed.complete(callList(ps, caller));
            }
        } catch (SQLException e) {
            return notAnalyzed("callsFrom");
        }
    }

    /**
     * 문장을 호출하는 메서드들. 실패는 notAnalyzed.
     */
    @Override
    public Analyzed<List<MethodRef>> callersOf(StatementId statement) {
        requireNonNull(statement, "statement");
        try {
            // DISTINCT lists a method that calls the same statement several times only once;
            // callers are ordered by their encoded key string.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT DISTINCT caller_key FROM stmt_call" +
                            " WHERE stmt_ns = ? AND stmt_short = ?" +
                            " AND ((stmt_db IS NULL AND ? IS NULL) OR stmt_db = ?)" +
                            " ORDER BY caller_key")) {
                ps.setString(1, statement.namespace());
                ps.setString(2, statement.id());
                String db = statement.databaseId().orElse(null);
                ps.setString(3, db);
                ps.setString(4, db);
                List<MethodRef> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(decodeMethodKey(rs.getString("caller_key")));
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("callersOf " + statement.id());
        }
    }

    /**
     * 문장에 연결되지 않은(link_status 가 OK 가 아닌) 호출들.
     */
    @Override
    public Analyzed<List<StatementCall>> unlinkedCalls() {
        try {
            // A NULL link_status is included explicitly because the comparison with 'OK' is
            // unknown for NULL and would drop those rows.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT caller_key, api_kind, link_status, stmt_ns, stmt_short, stmt_db," +
                            " confidence, line, col FROM stmt_call" +
                            " WHERE link_status IS NULL OR link_status <> 'OK'" +
                            " ORDER BY caller_key, seq")) {
                List<StatementCall> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(reconstructCall(rs, decodeMethodKey(rs.getString("caller_key"))));
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("unlinkedCalls");
        }
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void saveDisposition(BranchCaseEntry entry) {
        requireNonNull(entry, "entry");
        try {
            String[] owner = ownerParts(entry.owner());
            // The test method reference is split at its first '#': 'pkg.FooTest#testX' gives class
            // pkg.FooTest and method testX. Without a '#' both columns get the whole string, and
            // an empty Optional leaves both null.
            String tc = entry.testMethod().map(s -> s.contains("#") ? s.substring(0, s.indexOf('#')) : s).orElse(null);
            String tm = entry.testMethod().map(s -> s.contains("#") ? s.substring(s.indexOf('#') + 1) : s).orElse(null);
            // Each call adds a new branch_case row carrying the disposition; these rows are what
            // the ledger and conservation checks count.
            insert("INSERT INTO branch_case(seq, label, disposition, test_class, test_method," +
                            " infeasible, inlined, confidence, kind, owner_kind, owner_id," +
                            " call_ordinal) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                    entry.id().seq(), entry.label(), entry.disposition().name(), tc, tm,
                    entry.infeasible(), entry.inlined(), entry.confidence().name(),
                    entry.kind().name(), owner[0], owner[1], entry.id().callOrdinal().orElse(null));
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "처분 저장 실패", e);
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * 주어진 상수 필드와 비교하는 분기 케이스들.
     * 조회 실패는 {@link Analyzed#notAnalyzed}.
     */
    @Override
    public Analyzed<List<BranchCaseId>> casesComparingConstant(QualifiedName owner, String field) {
        requireNonNull(owner, "owner");
        requireNonNull(field, "field");
        try {
            // The join walks constant_operand, case_assignment, branch_case and branch_point and
            // matches the owner/field split made by saveCaseConstants, so a reference written as
            // 'OK' matches only owner ''. DISTINCT drops repeats when a case compares the same
            // constant in several assignments.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT DISTINCT bc.owner_kind, bc.owner_id, bp.seq AS point_seq," +
                            " bc.seq AS case_seq, bc.call_ordinal FROM constant_operand co" +
                            " JOIN case_assignment ca ON ca.operand_id = co.id" +
                            " JOIN branch_case bc ON ca.case_id = bc.id" +
                            " JOIN branch_point bp ON bc.point_id = bp.id" +
                            " WHERE co.const_owner_fqcn = ? AND co.const_field = ?" +
                            " ORDER BY bc.owner_id, point_seq, case_seq")) {
                ps.setString(1, owner.sourceName());
                ps.setString(2, field);
                List<BranchCaseId> out = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // ownerFromParts reverses ownerParts, turning the stored kind and key back
                        // into a BranchOwner.
                        BranchOwner o = ownerFromParts(rs.getString("owner_kind"), rs.getString("owner_id"));
                        // call_ordinal may be NULL, and getObject keeps that as null so it becomes
                        // Optional.empty.
                        Integer co = (Integer) rs.getObject("call_ordinal");
                        out.add(new BranchCaseId(new BranchId(o, rs.getInt("point_seq")),
                                rs.getInt("case_seq"), java.util.Optional.ofNullable(co)));
                    }
                }
                return Analyzed.complete(out);
            }
        } catch (SQLException e) {
            return notAnalyzed("casesComparingConstant " + owner.sourceName() + "#" + field);
        }
    }

    // --- 장부 ---------------------------------------------------------------------

    /**
     * 분기 케이스의 처분(GENERATED/PLACEHOLDER/NOT_ANALYZED)을 집계한다. {@code grouping} 은
     * 집계에 쓰이지 않는다. 조회가 실패하면 {@link StoreException STORE-WRITE-FAILED} 를 던진다.
     */
    @Override
    public LedgerSummary summarizeLedger(LedgerGrouping grouping) {
        requireNonNull(grouping, "grouping");
        try {
            int generated = countDisposition("GENERATED");
            int placeholder = countDisposition("PLACEHOLDER");
            int notAnalyzed = countDisposition("NOT_ANALYZED");
            // The counts come from three separate queries: 3 GENERATED, 2 PLACEHOLDER and 1
            // NOT_ANALYZED give total 6 and runnable 3. Rows with any other disposition, or none,
            // are not counted.
            int total = generated + placeholder + notAnalyzed;
            int runnable = generated;
            return new LedgerSummary(runnable, placeholder, total,
                    generated, placeholder, notAnalyzed);
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "장부 집계 실패(조회)", e);
        }
    }

    /**
     * 처분이 기록된 분기 케이스 수가 GENERATED/PLACEHOLDER/NOT_ANALYZED 처분 수의 합과 같은지
     * 검사한다. 조회가 실패하면 {@link StoreException STORE-WRITE-FAILED} 를 던진다.
     */
    @Override
    public ConservationCheck checkConservation() {
        try {
            // The left side counts every case with a non-null disposition, so a value outside the
            // three known names makes the sides differ: 7 such cases against a sum of 6 gives a
            // false identity.
            int casesWithDisposition = countWhere(
                    "SELECT COUNT(*) FROM branch_case WHERE disposition IS NOT NULL");
            int sum = countDisposition("GENERATED") + countDisposition("PLACEHOLDER")
                    + countDisposition("NOT_ANALYZED");
            List<ConservationCheck.Identity> checks = new ArrayList<>();
            checks.add(new ConservationCheck.Identity("branch_case = disposition_sum",
                    casesWithDisposition, sum, casesWithDisposition == sum));
            // Only one identity is checked, though the list can hold more.
            return new ConservationCheck(checks);
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "보존 식 검사 실패(조회)", e);
        }
    }

    // --- 저장(쓰기) -----------------------------------------------------------

    @Override
    public void record(Diagnostic diagnostic) {
        requireNonNull(diagnostic, "diagnostic");
        try {
            // A null location is stored as null file and origin with line and column 0.
            // diagnosticList rebuilds a null location when origin is null, so the location stays
            // absent after reloading.
            SourceLocation loc = diagnostic.location();
            // seq comes from diagSeq, which recordExclusion also uses, so the values in this table
            // can skip numbers.
            long did = insert("INSERT INTO diagnostic(seq, severity, reason_code, category," +
                            " message, subject, file, line, col, origin, from_cache)" +
                            " VALUES (?,?,?,?,?,?,?,?,?,?,?)", diagSeq.getAndIncrement(),
                    diagnostic.severity().name(), diagnostic.reason().code(),
                    diagnostic.reason().category(), diagnostic.message(), diagnostic.subject(),
                    loc == null ? null : loc.file(), loc == null ? 0 : loc.line(),
                    loc == null ? 0 : loc.column(), loc == null ? null : loc.origin().name(), false);
            int seq = 0;
            // Requirement ids are stored in order under the diagnostic's generated id, but
            // diagnosticList does not read them back.
            for (String req : diagnostic.requirementIds()) {
                insert("INSERT INTO diagnostic_req(diagnostic_id, seq, requirement_id)" +
                        " VALUES (?,?,?)", did, seq++, req);
            }
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "진단 저장 실패", e);
        }
    }

    /**
     * {@link DiagnosticLog#recordExclusion(ExclusionRecord)} -- 기록 실패는
     * {@link StoreException STORE-WRITE-FAILED} 를 던진다({@link #record(Diagnostic)} 와 같다).
     */
    @Override
    public void recordExclusion(ExclusionRecord exclusion) {
        requireNonNull(exclusion, "exclusion");
        try {
            // Uses the same counter as record, so diagnostics and exclusions share one sequence.
            insert("INSERT INTO exclusion(seq, level, subject, reason_code, detail)" +
                            " VALUES (?,?,?,?,?)", diagSeq.getAndIncrement(), exclusion.level().name(),
                    exclusion.subject(), exclusion.reason().code(), exclusion.detail());
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly();
            throw new StoreException("STORE-WRITE-FAILED", "제외 기록 저장 실패", e);
        }
    }

    /**
     * {@link DiagnosticLog#countByReason()} -- 진단 행을 사유 코드별로 센다. 조회 실패는
     * {@link StoreException STORE-WRITE-FAILED} 를 던진다.
     */
    @Override
    public Map<ReasonCode, Integer> countByReason() {
        // Keys are ordered by their code string through the TreeMap comparator, whatever order SQL
        // returns; codes with no diagnostics are absent rather than mapped to 0.
        Map<ReasonCode, Integer> out = new java.util.TreeMap<>(
                Comparator.comparing(ReasonCode::code));
        try {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT reason_code, COUNT(*) AS c FROM diagnostic GROUP BY reason_code" +
                            " ORDER BY reason_code");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.put(ReasonCode.of(rs.getString("reason_code")), rs.getInt("c"));
                }
            }
            return out;
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "사유별 집계 실패(조회)", e);
        }
    }

    // --- 조회 ------------------------------------------------------------------

    /**
     * {@link DiagnosticLog#all()} -- 조회 실패는 예외.
     */
    @Override
    public List<Diagnostic> all() {
        try {
            // Ordered by the shared diagSeq value, which is recording order within this store.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, severity, reason_code, message, subject, file, line, col, origin" +
                            " FROM diagnostic ORDER BY seq")) {
                return diagnosticList(ps);
            }
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "진단 조회 실패", e);
        }
    }

    /**
     * {@link DiagnosticLog#byReason(ReasonCode)} -- 조회 실패는 예외(Failed 없음).
     */
    @Override
    public List<Diagnostic> byReason(ReasonCode reason) {
        requireNonNull(reason, "reason");
        try {
            // Reason codes are matched exactly by their code string; an unknown code gives an
            // empty list, not an error.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, severity, reason_code, message, subject, file, line, col, origin" +
                            " FROM diagnostic WHERE reason_code = ? ORDER BY seq")) {
                ps.setString(1, reason.code());
                return diagnosticList(ps);
            }
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "사유별 진단 조회 실패", e);
        }
    }

    /**
     * {@link DiagnosticLog#countBySubject(ReasonCode)} -- 같은 사유 안에서의 주제별 집계.
     * 조회 실패는 예외(Failed 없음). 빈도 높은 순, 같으면 주제 오름차순.
     */
    @Override
    public Map<String, Integer> countBySubject(ReasonCode reason) {
        requireNonNull(reason, "reason");
        // LinkedHashMap keeps the SQL order, so counts a:2, b:5, c:2 come out as b, a, c.
        Map<String, Integer> out = new LinkedHashMap<>();
        try {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT subject, COUNT(*) AS c FROM diagnostic WHERE reason_code = ?" +
                            " GROUP BY subject ORDER BY c DESC, subject ASC")) {
                ps.setString(1, reason.code());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // A null subject is reported under the empty-string key.
                        out.put(nz(rs.getString("subject")), rs.getInt("c"));
                    }
                }
            }
            return out;
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "주제별 집계 실패(조회)", e);
        }
    }

    // --- 진단/테스트용 --------------------------------------------------------

    /** 이 인스턴스의 JDBC URL. */
    public String jdbcUrl() {
        return url;
    }

    /** 같은 DB 를 공유하는 패키지 내부 도구가 쓰는 연결. */
    Connection connection() {
        // This is the same connection with auto-commit off, so package tools that write through it
        // share this store's transaction state.
        return conn;
    }

    /**
     * 테이블의 행 수를 센다(테이블 이름은 허용 목록으로 제한해 SQL 인젝션을 막는다).
     * 조회 실패는 {@link StoreException}.
     */
    public long rowCount(String table) {
        requireNonNull(table, "table");
        // The name is checked against ALLOWED_COUNT_TABLES before it is concatenated into SQL,
        // because table names cannot be bound as parameters.
        if (!ALLOWED_COUNT_TABLES.contains(table)) {
            throw new IllegalArgumentException("허용되지 않은 테이블: " + table);
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM " + table);
             ResultSet rs = ps.executeQuery()) {
            // COUNT(*) always returns one row, so the result of next() is not checked.
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "행 수 조회 실패: " + table, e);
        }
    }

    /**
     * The fixed set of tables rowCount accepts; any other name gets IllegalArgumentException
     * before any SQL runs.
     */
    private static final Set<String> ALLOWED_COUNT_TABLES = Set.of(
            "type_decl", "type_name", "method_decl", "field_decl",
            "sql_statement", "sql_fragment", "stmt_call", "diagnostic", "exclusion",
            "branch_case", "constant_operand", "mapper_binding",
            "run_meta", "web_entry_point", "request_binding");

    /**
     * 저장된 텍스트 컬럼들에서 {@code needle} 을 포함하는 행 수의 합을 센다.
     *
     * @param needle 찾을 값 -- null 이나 빈 값이면 {@link IllegalArgumentException}
     * @return 일치한 행 수의 합
     */
    public long searchText(String needle) {
        if (needle == null || needle.isEmpty()) {
            throw new IllegalArgumentException("needle 은 비어 있을 수 없다");
        }
        // Running total over all (table, column) pairs below.
        long hits = 0L;
        // (테이블, 값컬럼)
        String[][] cols = {
                {"run_meta", "meta_value"},
                {"run_meta", "meta_key"},
                {"diagnostic", "message"},
                {"diagnostic", "subject"},
                {"field_decl", "const_text"},
                {"sql_node", "text"},
                {"sqlmap_alias", "fqcn"},
                {"constant_operand", "reference_text"},
        };
        // Each (table, column) pair is counted separately, so a diagnostic whose message and
        // subject both contain the needle adds 2.
        try {
            for (String[] c : cols) {
                // Table and column names come only from the fixed array above, so this
                // concatenation is limited to those eight pairs.
                try (PreparedStatement ps = conn.prepareStatement(
                        "SELECT COUNT(*) FROM " + c[0] + " WHERE " + c[1] + " LIKE ?")) {
                    // The needle is wrapped as '%needle%' and bound as a parameter; any '%' or '_'
                    // inside it keeps its LIKE meaning.
                    ps.setString(1, "%" + needle + "%");
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        hits += rs.getLong(1);
                    }
                }
            }
            return hits;
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "비밀값 검색 실패", e);
        }
    }

    // --- 수명 -----------------------------------------------------------------

    @Override
    public void close() {
        try {
            // Checking isClosed makes a second close do nothing. With DB_CLOSE_DELAY=0, closing
            // the last connection discards the in-memory database and all its rows.
            if (!conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "저장소 닫기 실패", e);
        }
    }

    // --- 자식(필드/메서드/파라미터/타입ref) ---------------------------------------

    private List<FieldModel> fieldsOf(long typeId) throws SQLException {
        List<FieldModel> out = new ArrayList<>();
        // Ordered by decl_seq, the field's index in the saved type.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT name, visibility, is_static, is_final, type_ref_id," +
                        " const_kind, const_text, const_provenance, line, col" +
                        " FROM field_decl WHERE type_id = ? ORDER BY decl_seq")) {
            ps.setLong(1, typeId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(reconstructField(rs));
                }
            }
        }
        return out;
    }

    private FieldModel reconstructField(ResultSet rs) throws SQLException {
        // Each field triggers its own type_ref lookup while the caller's ResultSet stays open.
        TypeRef type = reconstructTypeRef(rs.getLong("type_ref_id"));
        boolean isStatic = rs.getBoolean("is_static");
        boolean isFinal = rs.getBoolean("is_final");
        Modifiers mods = new Modifiers(Visibility.valueOf(rs.getString("visibility")),
                isStatic, isFinal, false, false, false, false, false);
        java.util.Optional<ConstantValue> cv = java.util.Optional.empty();
        java.util.Optional<ValueProvenance> prov = java.util.Optional.empty();
        String ckind = rs.getString("const_kind");
        // A constant is rebuilt only when const_kind is present, and a missing provenance then
        // defaults to SOURCE_LITERAL; with no constant, both Optionals stay empty.
        if (ckind != null) {
            cv = java.util.Optional.of(ConstantValueCodec.decode(ckind, rs.getString("const_text")));
            String cp = rs.getString("const_provenance");
            prov = java.util.Optional.of(cp == null ? ValueProvenance.SOURCE_LITERAL : ValueProvenance.valueOf(cp));
        }
        // Fields are rebuilt with Origin.SOURCE and an empty file name whatever the owning type's
        // origin, and the fourth and seventh arguments are rebuilt empty.
        return new FieldModel(rs.getString("name"), type, mods, java.util.Optional.empty(),
                cv, prov, List.of(), new SourceLocation("", rs.getInt("line"), rs.getInt("col"), Origin.SOURCE));
    }

    private List<MethodModel> methodsOfTypeId(long typeId) throws SQLException {
        List<MethodModel> out = new ArrayList<>();
        // 메서드를 조립하는 동안 중첩 쿼리를 열지 않도록 행을 먼저 모두 읽어 둔다.
        List<long[]> rows = new ArrayList<>();
        List<Object[]> meta = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, name, kind, decl_seq, erased_descriptor, visibility, is_static," +
                        " is_final, is_abstract, is_native, is_default, has_body, is_synthetic," +
                        " is_bridge, overrides_supertype, return_type_ref_id, line, col" +
                        " FROM method_decl WHERE type_id = ? ORDER BY decl_seq")) {
            ps.setLong(1, typeId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Entry i of rows and entry i of meta describe the same method: rows holds the
                    // ids needed for follow-up queries, meta the column values in the fixed index
                    // order read below.
                    rows.add(new long[]{rs.getLong("id"), rs.getLong("return_type_ref_id")});
                    meta.add(new Object[]{rs.getString("name"), rs.getString("kind"),
                            rs.getInt("decl_seq"), rs.getString("erased_descriptor"),
                            rs.getString("visibility"), rs.getBoolean("is_static"),
                            rs.getBoolean("is_final"), rs.getBoolean("is_abstract"),
                            rs.getBoolean("is_native"), rs.getBoolean("is_default"),
                            rs.getBoolean("has_body"), rs.getBoolean("is_synthetic"),
                            rs.getBoolean("is_bridge"), rs.getString("overrides_supertype"),
                            rs.getInt("line"), rs.getInt("col")});
                }
            }
        }
        // The owner name is looked up once per type, after the method cursor has closed.
        QualifiedName ownerName = typeNameOf(typeId);
        for (int i = 0; i < rows.size(); i++) {
            long methodId = rows.get(i)[0];
            long rtId = rows.get(i)[1];
            Object[] md = meta.get(i);
            // md[2] is the stored decl_seq, reused as the MethodRef declarationIndex; a null
            // descriptor becomes ''.
            MethodRef ref = new MethodRef(ownerName, (String) md[0], nz((String) md[3]), (Integer) md[2]);
            // The builder is filled from meta by index: md[4] to md[9] carry visibility and five
            // stored flags, with is_default passed last and two unstored flags passed as false.
            MethodModel.Builder b = MethodModel.builder()
                    .ref(ref)
                    .kind(MethodKind.valueOf((String) md[1]))
                    .modifiers(new Modifiers(Visibility.valueOf((String) md[4]),
                            (Boolean) md[5], (Boolean) md[6], (Boolean) md[7],
                            (Boolean) md[8], false, false, (Boolean) md[9]))
                    .returnType(reconstructTypeRef(rtId))
                    .hasBody((Boolean) md[10])
                    .synthetic((Boolean) md[11])
                    .bridge((Boolean) md[12])
                    .overridesSupertype(Tri.valueOf((String) md[13]))
                    .location(new SourceLocation("", (Integer) md[14], (Integer) md[15], Origin.SOURCE));
            // Parameters are fetched per method, so a type with n methods costs n parameter
            // queries, plus one type_ref query for each return type and each parameter.
            for (ParameterModel p : paramsOf(methodId)) {
                b.addParameter(p);
            }
            out.add(b.build());
        }
        return out;
    }

    private List<ParameterModel> paramsOf(long methodId) throws SQLException {
        List<ParameterModel> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT seq, name, name_is_synthetic, is_varargs, type_ref_id" +
                        " FROM param_decl WHERE method_id = ? ORDER BY seq")) {
            ps.setLong(1, methodId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The parameter seq goes back as the first constructor argument, and the
                    // trailing list is rebuilt empty.
                    out.add(new ParameterModel(rs.getInt("seq"), rs.getString("name"),
                            rs.getBoolean("name_is_synthetic"),
                            reconstructTypeRef(rs.getLong("type_ref_id")),
                            rs.getBoolean("is_varargs"), List.of()));
                }
            }
        }
        return out;
    }

    private long insertTypeRef(TypeRef ref) throws SQLException {
        String kind;
        String fqcn = null;
        String resolvedBy = null;
        // Only CLASS refs keep an FQCN and a resolver name. The other kinds keep just their kind
        // and as_written, which is why reconstructTypeRef can rebuild only primitives and classes.
        if (ref instanceof PrimitiveTypeRef) {
            kind = "PRIMITIVE";
        } else if (ref instanceof ClassTypeRef c) {
            kind = "CLASS";
            fqcn = c.name().sourceName();
            resolvedBy = c.resolvedBy().name();
        } else if (ref instanceof ArrayTypeRef) {
            kind = "ARRAY";
        } else if (ref instanceof TypeVariableRef) {
            kind = "TYPE_VAR";
        } else if (ref instanceof WildcardTypeRef) {
            kind = "WILDCARD";
        } else { // 그 밖의 참조는 as_written 만 남긴다.
            kind = "UNRESOLVED";
        }
        // Always inserts a new row and returns its generated id, which the caller stores as a
        // reference.
        return insert("INSERT INTO type_ref(kind, as_written, fqcn, resolved_by) VALUES (?,?,?,?)",
                kind, ref.asWritten(), fqcn, resolvedBy);
    }

    private TypeRef reconstructTypeRef(long id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT kind, as_written, fqcn, resolved_by FROM type_ref WHERE id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row yields an unresolved ref written as '?', with an INFO diagnostic
                // naming the id, instead of an exception.
                if (!rs.next()) {
                    return new UnresolvedTypeRef("?", List.of(),
                            diag(Severity.INFO, "타입 참조 행 없음", "type_ref#" + id));
                }
                String kind = rs.getString("kind");
                String asWritten = rs.getString("as_written");
                if ("PRIMITIVE".equals(kind)) {
                    // Primitives are rebuilt from their keyword. primitiveKindOf throws
                    // IllegalArgumentException for an unknown keyword, and that exception passes
                    // through the SQLException handlers of the callers.
                    return new PrimitiveTypeRef(primitiveKindOf(asWritten));
                }
                if ("CLASS".equals(kind)) {
                    String fqcn = rs.getString("fqcn");
                    // The package is everything before the last dot of the stored FQCN, and
                    // resolved_by is mapped back through ConstantValueCodec.originOf.
                    int dot = fqcn.lastIndexOf('.');
                    String pkg = dot < 0 ? "" : fqcn.substring(0, dot);
                    return new ClassTypeRef(qnOf(pkg, fqcn), List.of(), asWritten,
                            ConstantValueCodec.originOf(rs.getString("resolved_by")));
                }
                // ARRAY/TYPE_VAR/WILDCARD/UNRESOLVED 는 미해석 + 진단으로 되살린다.
                return new UnresolvedTypeRef(asWritten, List.of(),
                        diag(Severity.INFO, "타입 미해석(복원)", asWritten));
            }
        }
    }

    // --- SqlMap 자식 -----------------------------------------------------------

    /** owner(fragment/statement)의 가장 앞 seq 본문 TEXT 를 되살린다. 없으면 빈 문자열. */
    private String firstNodeText(String ownerKind, long ownerId) throws SQLException {
        // Only the lowest-seq TEXT node is used; the save methods write exactly one, at seq 0, and
        // a null text becomes ''.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT text FROM sql_node WHERE owner_kind = ? AND owner_id = ?" +
                        " AND node_kind = 'TEXT' ORDER BY seq")) {
            ps.setString(1, ownerKind);
            ps.setLong(2, ownerId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return nz(rs.getString(1));
                }
            }
        }
        return "";
    }

    // --- StatementCall 자식 ---------------------------------------------------

    private List<StatementCall> callList(PreparedStatement ps, MethodRef caller) throws SQLException {
        // Executes the prepared statement once and pairs every row with the caller passed in.
        List<StatementCall> out = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                out.add(reconstructCall(rs, caller));
            }
        }
        return out;
    }

    /** 문장 호출 1건을 복원한다(연결된 문장은 저장된 link_status 로 되살린다). */
    private StatementCall reconstructCall(ResultSet rs, MethodRef caller) throws SQLException {
        String link = rs.getString("link_status");
        Outcome<StatementId> stmt;
        // As in reconstructBinding, only an OK link rebuilds the StatementId; every other status
        // becomes NotFound.
        if ("OK".equals(link)) {
            stmt = new Outcome.Ok<>(new StatementId(nz(rs.getString("stmt_ns")),
                    rs.getString("stmt_short"), java.util.Optional.ofNullable(rs.getString("stmt_db"))));
        } else {
            stmt = new Outcome.NotFound<>("statement", List.of("stmt_call"));
        }
        // An empty or null api_kind becomes 'unknown'. The location gets an empty file and SOURCE
        // origin, and the remaining optional and list arguments, which are not stored, are rebuilt
        // empty.
        return new StatementCall(caller, new SourceLocation("", rs.getInt("line"), rs.getInt("col"), Origin.SOURCE),
                nz(rs.getString("api_kind")).isEmpty() ? "unknown" : rs.getString("api_kind"),
                stmt, java.util.Optional.empty(), new Outcome.Ok<>(List.of()), List.of(),
                Confidence.valueOf(rs.getString("confidence")), java.util.Optional.empty());
    }

    // --- 공용 질의 -----------------------------------------------------------------

    private List<Diagnostic> diagnosticList(PreparedStatement ps) throws SQLException {
        List<Diagnostic> out = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String file = rs.getString("file");
                String originName = rs.getString("origin");
                // origin marks whether a location was stored: a NULL origin gives a null location
                // even though line and col hold 0.
                SourceLocation loc = originName == null ? null
                        : new SourceLocation(nz(file), rs.getInt("line"), rs.getInt("col"),
                        Origin.valueOf(originName));
                // Null message and subject become '', and requirement ids are rebuilt as an empty
                // list.
                out.add(new Diagnostic(Severity.valueOf(rs.getString("severity")),
                        ReasonCode.of(rs.getString("reason_code")), nz(rs.getString("message")),
                        loc, nz(rs.getString("subject")), List.of()));
            }
        }
        return out;
    }

    private int countDisposition(String disposition) throws SQLException {
        // Exact match on the disposition name; a NULL disposition never matches any of the three
        // names.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM branch_case WHERE disposition = ?")) {
            ps.setString(1, disposition);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private int countWhere(String sql) throws SQLException {
        // Expects a single-row aggregate such as COUNT(*) and returns its first column.
        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private List<QualifiedName> qnList(PreparedStatement ps) throws SQLException {
        List<QualifiedName> out = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Reads columns by position: the first must be the package name and the second the
                // FQCN, which every query that calls it provides.
                out.add(qnOf(rs.getString(1), rs.getString(2)));
            }
        }
        return out;
    }

    private List<StatementId> statementIdList(PreparedStatement ps) throws SQLException {
        List<StatementId> out = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A null namespace becomes '' while a null database_id becomes Optional.empty.
                out.add(new StatementId(nz(rs.getString("namespace")), rs.getString("stmt_id"),
                        java.util.Optional.ofNullable(rs.getString("database_id"))));
            }
        }
        return out;
    }

    private long typeIdOf(String fqcn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id FROM type_decl WHERE fqcn = ? ORDER BY id")) {
            ps.setString(1, fqcn);
            try (ResultSet rs = ps.executeQuery()) {
                // -1 means no row, which sourceVersusClass tests with a check for a negative id.
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    private QualifiedName typeNameOf(long typeId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT package_name, fqcn FROM type_decl WHERE id = ?")) {
            ps.setLong(1, typeId);
            try (ResultSet rs = ps.executeQuery()) {
                // Assumes the row exists because the id was just read from type_decl; the result
                // of next() is not checked.
                rs.next();
                return qnOf(rs.getString(1), rs.getString(2));
            }
        }
    }

    /** 같은 상대경로의 소스 분석 단위 행을 지운다. */
    private void deleteSourceUnit(String relPath) throws SQLException {
        // Matches only kind SOURCE and the relative path, so units of other kinds with the same
        // key are left alone.
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM analysis_unit WHERE kind = 'SOURCE' AND unit_key = ?")) {
            ps.setString(1, relPath);
            ps.executeUpdate();
        }
    }

    // --- JDBC 보조 ------------------------------------------------------------

    /** INSERT 후 생성 키를 돌려준다(부모 id 가 필요한 자식 적재용). 키가 없으면 -1. */
    private long insert(String sql, Object... args) throws SQLException {
        // RETURN_GENERATED_KEYS asks the driver for the identity value, so parent ids can be
        // passed to child inserts; -1 means no key came back.
        try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, args);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        // Binds positionally from 1. null goes through setObject with no type, boxed Integer, Long
        // and Boolean use their typed setters, and any other object falls back to setObject.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                ps.setObject(i + 1, null);
            } else if (arg instanceof String s) {
                ps.setString(i + 1, s);
            } else if (arg instanceof Integer n) {
                ps.setInt(i + 1, n);
            } else if (arg instanceof Long n) {
                ps.setLong(i + 1, n);
            } else if (arg instanceof Boolean b) {
                ps.setBoolean(i + 1, b);
            } else {
                ps.setObject(i + 1, arg);
            }
        }
    }

    private void rollbackQuietly() {
        try {
            // Called only from the catch blocks of save methods, just before they throw
            // StoreException.
            conn.rollback();
        } catch (SQLException ignored) {
            // 롤백 실패는 원인이 되는 예외를 가리지 않도록 삼킨다.
        }
    }

    // --- 실패/진단 보조 -----------------------------------------------------------

    private <T> Outcome<T> queryFailed(String subject) {
        // One generic helper serves every Outcome return type; the diagnostic is ERROR and uses
        // the subject as given.
        return new Outcome.Failed<>(diag(Severity.ERROR, "저장소 조회 실패(STORE-QUERY-FAILED): "
                + subject, subject));
    }

    private <T> Analyzed<List<T>> notAnalyzed(String subject) {
        // The value is a new empty list, so callers that ignore completeness see no candidates.
        return Analyzed.notAnalyzed(new ArrayList<>(), List.of(
                diag(Severity.ERROR, "저장소 조회 실패(STORE-QUERY-FAILED): " + subject, subject)));
    }

    private Diagnostic diag(Severity sev, String message, String subject) {
        // Every diagnostic built here has reason QUERY_FAILED and no location, and a null subject
        // becomes ''.
        return new Diagnostic(sev, sev == Severity.ERROR ? QUERY_FAILED : QUERY_FAILED,
                message, null, subject == null ? "" : subject, List.of());
    }

    // --- 인코딩/복원 보조 ------------------------------------------------------

    private static String lastSimple(QualifiedName n) {
        List<String> s = n.simpleNames();
        // The last simple name is stored, so Outer.Inner is saved with simple_name Inner;
        // simpleNames must not be empty.
        return s.get(s.size() - 1);
    }

    /** (패키지, FQCN) 에서 QualifiedName 을 복원한다 -- 중첩 타입은 {@code .} 단위로 simple name 분해. */
    private static QualifiedName qnOf(String packageName, String fqcn) {
        String pkg = packageName == null ? "" : packageName;
        // pkg.length() + 1 skips the package and its dot: ('com.a', 'com.a.Outer.Inner') gives
        // [Outer, Inner], and an empty or null package keeps the whole FQCN. A non-empty package
        // must be a prefix of the FQCN followed by a dot.
        String remainder = pkg.isEmpty() ? fqcn : fqcn.substring(pkg.length() + 1);
        return new QualifiedName(pkg, List.of(remainder.split("\\.")));
    }

    private static String fqcnOfRef(TypeRef ref) {
        if (ref instanceof ClassTypeRef c) {
            return c.name().sourceName();
        }
        return null; // 미해석 -- FQCN 을 꾸며내지 않는다.
    }

    private static String resolveStatus(TypeRef ref) {
        // Paired with fqcnOfRef: a ClassTypeRef gives its source name and OK, anything else gives
        // null and UNRESOLVED.
        return ref instanceof ClassTypeRef ? "OK" : "UNRESOLVED";
    }

    private static PrimitiveKind primitiveKindOf(String keyword) {
        // Linear scan over PrimitiveKind values with an exact, case-sensitive match on the stored
        // as_written text.
        for (PrimitiveKind k : PrimitiveKind.values()) {
            if (k.keyword().equals(keyword)) {
                return k;
            }
        }
        throw new IllegalArgumentException("알 수 없는 원시 타입 키워드: " + keyword);
    }

    /** MethodRef 의 저장용 키(QN#name#erasedDescriptor#declarationIndex). */
    private static String methodKey(MethodRef ref) {
        // For example, owner encoding + '#find#' + descriptor + '#3' for declaration index 3;
        // every save and lookup keyed by method must build this exact string.
        return ConstantValueCodec.encodeQn(ref.owner()) + "#" + ref.name() + "#"
                + ref.erasedDescriptor() + "#" + ref.declarationIndex();
    }

    private static MethodRef decodeMethodKey(String key) {
        // Limit -1 keeps trailing empty parts, so an empty descriptor still gives four parts; p[3]
        // must parse as an int or NumberFormatException is thrown.
        String[] p = key.split("#", -1);
        QualifiedName owner = ConstantValueCodec.decodeQn(p[0]);
        return new MethodRef(owner, p[1], p[2], Integer.parseInt(p[3]));
    }

    /**
     * 연결된 문장을 {link_status, ns, short, db} 로 푼다. OK 가 아니면 상태만 남기고
     * 나머지는 null 이다.
     */
    private static String[] statementKeyParts(Outcome<StatementId> statement) {
        // An Ok link gives {'OK', ns, id, db or null}; NotFound, for example, gives {'NOT_FOUND',
        // null, null, null}, and any variant not listed maps to FAILED.
        if (statement instanceof Outcome.Ok<StatementId> ok) {
            StatementId id = ok.value();
            return new String[]{"OK", id.namespace(), id.id(), id.databaseId().orElse(null)};
        }
        String status = statement instanceof Outcome.NotFound ? "NOT_FOUND"
                : statement instanceof Outcome.Unresolved ? "UNRESOLVED"
                : statement instanceof Outcome.Unsupported ? "UNSUPPORTED" : "FAILED";
        return new String[]{status, null, null, null};
    }

    /** BranchOwner -> {owner_kind, owner_id}. */
    private static String[] ownerParts(BranchOwner owner) {
        // Any owner that is not a JavaMethodOwner is cast to SqlStatementOwner, so another owner
        // type throws ClassCastException.
        if (owner instanceof BranchOwner.JavaMethodOwner j) {
            return new String[]{"METHOD", methodKey(j.method())};
        }
        tgen.domain.sqlmap.StatementId s = ((BranchOwner.SqlStatementOwner) owner).statement();
        // Statement owners become 'ns#id#db', with an empty last part when there is no database
        // id: ('ns', 'select1', none) gives 'ns#select1#'.
        return new String[]{"STATEMENT", s.namespace() + "#" + s.id() + "#" + s.databaseId().orElse("")};
    }

    private static BranchOwner ownerFromParts(String kind, String key) {
        if ("METHOD".equals(kind)) {
            return new BranchOwner.JavaMethodOwner(decodeMethodKey(key));
        }
        // Limit -1 keeps the empty third part, which maps back to Optional.empty and so reverses
        // ownerParts.
        String[] p = key.split("#", -1);
        return new BranchOwner.SqlStatementOwner(new tgen.domain.sqlmap.StatementId(p[0], p[1],
                p[2].isEmpty() ? java.util.Optional.<String>empty() : java.util.Optional.of(p[2])));
    }

    private static String bodyText(SqlNode node) {
        // Only an SqlText node yields text; every other node kind is stored as ''.
        return node instanceof SqlText t ? t.text() : "";
    }

    private static String nz(String s) {
        // Turns SQL NULL strings into '' for values the domain objects take as non-null.
        return s == null ? "" : s;
    }

    private static void requireNonNull(Object o, String name) {
        // Throws IllegalArgumentException rather than NullPointerException, and the message names
        // the argument.
        if (o == null) {
            throw new IllegalArgumentException(name + " 은(는) null 일 수 없다");
        }
    }
}
