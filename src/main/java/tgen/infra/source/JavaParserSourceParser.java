/*
 * Turns decoded Java source text into a ParsedUnit by parsing it with JavaParser and mapping the
 * syntax tree onto the domain model. parse first tries each level the ladder gives, then retries
 * once at the top supported level on text from the legacy-identifier rewriter, and otherwise
 * reports Unsupported or Failed. On success, buildUnit walks the top-level types and collectType
 * recurses into nested ones, producing type, field and method models and, when asked, lowered
 * method bodies keyed by MethodRef. One RewriteResult, or null, is threaded through every
 * conversion call so that names and columns can be mapped back to the original text. Types are
 * kept as written and never resolved here, except an enum constant's, which is its own enum.
 */
package tgen.infra.source;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.Problem;
import com.github.javaparser.Range;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.RecordDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.ClassExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;
import com.github.javaparser.ast.type.VoidType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.body.MethodBody;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.code.AnnotationUse;
import tgen.domain.code.AnnotationValue;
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
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeParam;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.framework.SourceLevel;
import tgen.spi.AnalysisLimits;
import tgen.spi.DecodedText;
import tgen.spi.JavaSourceParser;
import tgen.spi.ParseDepth;
import tgen.spi.ParsedUnit;
import tgen.spi.SourceFile;

/**
 * JavaSourceParser 의 JavaParser 기반 구현.
 *
 * <ul>
 *   <li><b>레벨 래더</b> {@link LevelLadder#attempts}: 설정 수준부터 차례로 파싱. 설정 수준과 다른 수준에서
 *       성공하면 {@link ReasonCodes#PARSE_LEVEL_FALLBACK} 정보 진단을 남긴다.</li>
 *   <li><b>전처리 폴백</b> {@link LegacyIdentifierRewriter}: 래더가 모두 실패하면 식별자를 치환해
 *       최대 지원 수준으로 재파싱하고, 치환 노트를 진단으로 함께 기록한다.</li>
 *   <li>설정 수준이 최대 지원 수준을 넘는데도 실패하면 {@link Outcome.Unsupported}
 *       ({@link ReasonCodes#PARSE_LEVEL_ABOVE_MAX}), 그 밖의 실패는 {@link Outcome.Failed}.</li>
 *   <li>진단에는 위치와 R10-1 근거 id 를 붙인다.</li>
 * </ul>
 *
 * 타입은 클래스패스 해석 없이 쓰인 그대로의 {@link TypeRef} 로 남긴다. 메서드 본문은
 * {@link ParseDepth#DECLARATIONS_AND_BODIES} 일 때만 {@link MethodBody} 로 내린다.
 */
public final class JavaParserSourceParser implements JavaSourceParser {

    /**
     * Highest level this parser will try. It is the level for the rewrite retry and the threshold
     * that decides between Unsupported and Failed.
     */
    private final SourceLevel maxSupported;
    /**
     * Built once from maxSupported. It supplies the ordered list of levels to try for a given
     * configured level.
     */
    private final LevelLadder ladder;
    /**
     * Used only after every ladder attempt has failed.
     */
    private final LegacyIdentifierRewriter rewriter = new LegacyIdentifierRewriter();
    // 본문마다 RawConstructCount 를 세어 본문 IR 과 함께 넘긴다.
    private final RawConstructCountCounter censusCounter = new RawConstructCountCounter();

    /**
     * Takes its ceiling from AnalysisLimits, so the retry level and the Unsupported threshold
     * follow that setting.
     */
    public JavaParserSourceParser() {
        this(AnalysisLimits.sourceDeclarationCeiling());
    }

    /**
     * Rejecting null here means the feature-number comparisons in parse can never hit a null
     * level.
     */
    public JavaParserSourceParser(SourceLevel maxSupported) {
        if (maxSupported == null) {
            throw new IllegalArgumentException("maxSupported 는 null 일 수 없다");
        }
        this.maxSupported = maxSupported;
        this.ladder = new LevelLadder(maxSupported);
    }

    @Override
    public SourceLevel maxSupportedLevel() {
        return maxSupported;
    }

    /**
     * Only null arguments throw. Every parse failure, internal RuntimeException or
     * StackOverflowError comes back as an Outcome value instead.
     */
    @Override
    public Outcome<ParsedUnit> parse(SourceFile file, DecodedText text, SourceLevel level, ParseDepth depth) {
        if (file == null) {
            throw new IllegalArgumentException("file 은 null 일 수 없다");
        }
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다");
        }
        if (level == null) {
            throw new IllegalArgumentException("level 은 null 일 수 없다");
        }
        if (depth == null) {
            throw new IllegalArgumentException("depth 는 null 일 수 없다");
        }

        try {
            // 1) 레벨 래더: 설정 수준부터 래더가 주는 순서대로 파싱.
            List<SourceLevel> attempts = ladder.attempts(level);
            // Keeps the problem from the earliest failing attempt only, so that its location and
            // message are what the final error diagnostic reports.
            Problem firstProblem = null;
            for (SourceLevel attempt : attempts) {
                ParseResult<CompilationUnit> pr = parseAt(text.text(), attempt);
                if (isSuccess(pr)) {
                    // Compares feature numbers only. For example, configured 21 that first
                    // succeeds at 17 gives fallback true, while success on the configured level
                    // itself gives false.
                    boolean fallback = attempt.level().feature() != level.level().feature();
                    // 폴백으로 성공한 경우 정보 진단 PARSE_LEVEL_FALLBACK.
                    return convert(file, pr.getResult().get(), attempt, false, fallback, level, depth);
                }
                if (firstProblem == null) {
                    firstProblem = firstProblem(pr);
                }
            }

            // 2) 전처리 폴백: 레거시 식별자 치환 → 최대 수준 재파싱.
            RewriteResult rw = rewriter.rewrite(text.text(), level);
            if (rw.changed()) {
                ParseResult<CompilationUnit> pr = parseAt(rw.rewrittenText(), maxSupported);
                if (isSuccess(pr)) {
                    return convertRewritten(file, pr.getResult().get(), rw, level, depth);
                }
                if (firstProblem == null) {
                    firstProblem = firstProblem(pr);
                }
            }

            // 3) 실패 — 설정 수준 > 최대 지원 수준이면 Unsupported, 아니면 구문 실패.
            if (level.level().feature() > maxSupported.level().feature()) {
                return new Outcome.Unsupported<>(diag(
                        Severity.ERROR,
                        ReasonCodes.PARSE_LEVEL_ABOVE_MAX,
                        "설정 수준(" + level.level().feature() + ")이 선언 상한("
                                + maxSupported.level().feature() + ")을 넘고 상한에서도 구문 분석 실패",
                        file, firstProblem));
            }
            return new Outcome.Failed<>(diag(
                    Severity.ERROR,
                    ReasonCodes.PARSE_SYNTAX,
                    "구문 분석 실패(사다리·전처리를 다 쓰고도): "
                            + (firstProblem == null ? "원인 미상" : firstProblem.getMessage()),
                    file, firstProblem));
        } catch (StackOverflowError | RuntimeException e) {
            return new Outcome.Failed<>(new Diagnostic(
                    Severity.ERROR,
                    ReasonCodes.PARSE_INTERNAL,
                    "파서 어댑터 내부 예외·스택 고갈: " + e.getClass().getSimpleName()
                            + (e.getMessage() == null ? "" : ": " + e.getMessage()),
                    new SourceLocation(file.relativePath(), 0, 0, Origin.SOURCE),
                    file.relativePath(),
                    List.of("R10-1")));
        }
    }

    // ---- 래더 시도 ----------------------------------------------------------

    private ParseResult<CompilationUnit> parseAt(String source, SourceLevel level) {
        // A fresh parser is built for each attempt because the language level is part of its
        // configuration. Comment attribution is turned off since comments are not modelled.
        ParserConfiguration config = new ParserConfiguration()
                .setLanguageLevel(toLanguageLevel(level))
                .setAttributeComments(false);
        return new JavaParser(config).parse(source);
    }

    private static boolean isSuccess(ParseResult<CompilationUnit> pr) {
        // Both checks are needed because JavaParser can return a partial tree together with
        // problems.
        return pr.isSuccessful() && pr.getResult().isPresent();
    }

    private static Problem firstProblem(ParseResult<CompilationUnit> pr) {
        List<Problem> problems = pr.getProblems();
        return problems.isEmpty() ? null : problems.get(0);
    }

    /**
     * Maps the feature number to an enum name. For example, 4 gives JAVA_1_4 and 8 gives JAVA_8.
     * Any name the enum lacks falls back to JAVA_17.
     */
    private static ParserConfiguration.LanguageLevel toLanguageLevel(SourceLevel level) {
        int f = level.level().feature();
        String name = f <= 4 ? "JAVA_1_" + f : "JAVA_" + f;
        try {
            return ParserConfiguration.LanguageLevel.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ParserConfiguration.LanguageLevel.JAVA_17;
        }
    }

    // ---- 변환 --------------------------------------------------------------

    private Outcome<ParsedUnit> convert(SourceFile file, CompilationUnit cu, SourceLevel parsedAt,
            boolean rewritten, boolean fallback, SourceLevel configured, ParseDepth depth) {
        // The list is handed to ParsedUnit, which owns it after this call.
        List<Diagnostic> diags = new ArrayList<>();
        if (fallback) {
            diags.add(diag(Severity.INFO, ReasonCodes.PARSE_LEVEL_FALLBACK,
                    "설정 수준(" + configured.level().feature() + ") → 성공 수준("
                            + parsedAt.level().feature() + ")",
                    file, null));
        }
        // Passing null for rw means names and columns are taken from the tree unchanged.
        ParsedUnit unit = buildUnit(file, cu, parsedAt, rewritten, diags, null, depth);
        return new Outcome.Ok<>(unit);
    }

    private Outcome<ParsedUnit> convertRewritten(SourceFile file, CompilationUnit cu, RewriteResult rw,
            SourceLevel configured, ParseDepth depth) {
        List<Diagnostic> diags = new ArrayList<>();
        // 전처리 치환 노트를 진단으로 남긴다.
        diags.addAll(rw.notes());
        // Reports maxSupported as the parsed level with rewritten set to true, and passes rw so
        // that names and columns are mapped back.
        ParsedUnit unit = buildUnit(file, cu, maxSupported, true, diags, rw, depth);
        return new Outcome.Ok<>(unit);
    }

    /**
     * JavaParser CU → 도메인 ParsedUnit(선언·본문 모델) 조립.
     *
     * @param rw 전처리 폴백 결과(식별자 원본 복원·열 보정). null 이면 원본 그대로.
     */
    private ParsedUnit buildUnit(SourceFile file, CompilationUnit cu, SourceLevel parsedAt, boolean rewritten,
            List<Diagnostic> diags, RewriteResult rw, ParseDepth depth) {
        // A file without a package declaration gets an empty package name.
        String pkg = cu.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
        List<ImportDecl> imports = new ArrayList<>();
        for (ImportDeclaration imp : cu.getImports()) {
            imports.add(new ImportDecl(imp.getNameAsString(), imp.isStatic(), imp.isAsterisk()));
        }
        List<TypeModel> types = new ArrayList<>();
        // 추출된 메서드 본문 — DECLARATIONS_AND_BODIES 일 때만 채워지고, 그 밖에는 비어 있다.
        Map<MethodRef, MethodBody> bodies = new LinkedHashMap<>();
        boolean withBodies = depth == ParseDepth.DECLARATIONS_AND_BODIES;
        // Only top-level declarations start here. Nested types are reached through the recursion
        // inside collectType.
        for (TypeDeclaration<?> td : cu.getTypes()) {
            collectType(file, td, pkg, null, NestingKind.TOP_LEVEL, types, rw, withBodies, bodies);
        }
        return new ParsedUnit(pkg, imports, types, Map.copyOf(bodies), parsedAt, rewritten, diags);
    }

    private void collectType(SourceFile file, TypeDeclaration<?> td, String pkg, QualifiedName outer,
            NestingKind nesting, List<TypeModel> out, RewriteResult rw, boolean withBodies,
            Map<MethodRef, MethodBody> bodies) {
        // A type's simple-name chain is its outer type's chain plus its own name. For example,
        // Inner inside Outer in package a.b becomes a.b with [Outer, Inner].
        List<String> simpleNames = new ArrayList<>();
        if (outer != null) {
            simpleNames.addAll(outer.simpleNames());
        }
        simpleNames.add(restore(td.getNameAsString(), rw));
        QualifiedName name = new QualifiedName(pkg, simpleNames);

        TypeModel.Builder b = TypeModel.builder()
                .name(name)
                .kind(typeKind(td))
                .modifiers(modifiers(td.getModifiers(), isInterfaceDecl(td)))
                .nesting(nesting)
                .origin(Origin.SOURCE)
                .location(location(file, td.getBegin(), rw))
                .fidelity(ModelFidelity.FULL);
        if (outer != null) {
            b.outer(outer);
        }

        if (td instanceof ClassOrInterfaceDeclaration cid) {
            for (TypeParameter tp : cid.getTypeParameters()) {
                b.addTypeParam(new TypeParam(tp.getNameAsString(), List.of()));
            }
            // For an interface, the extends list becomes interfaces. For a class, each extended
            // type is passed to superclass, and valid Java allows only one.
            cid.getExtendedTypes().forEach(t -> {
                if (cid.isInterface()) {
                    b.addInterface(typeRef(t));
                } else {
                    b.superclass(typeRef(t));
                }
            });
            cid.getImplementedTypes().forEach(t -> b.addInterface(typeRef(t)));
        } else if (td instanceof RecordDeclaration rd) {
            for (TypeParameter tp : rd.getTypeParameters()) {
                b.addTypeParam(new TypeParam(tp.getNameAsString(), List.of()));
            }
            rd.getImplementedTypes().forEach(t -> b.addInterface(typeRef(t)));
        } else if (td instanceof EnumDeclaration ed) {
            ed.getImplementedTypes().forEach(t -> b.addInterface(typeRef(t)));
            // 컴파일된 enum 처럼 각 상수는 제 타입의 public static final 필드다(선언 순서로, 다른 필드보다 앞).
            for (EnumConstantDeclaration c : ed.getEntries()) {
                b.addField(new FieldModel(restore(c.getNameAsString(), rw),
                        new ClassTypeRef(name, List.of(), name.sourceName(), Origin.SOURCE),
                        new Modifiers(Visibility.PUBLIC, true, true, false, false, false, false, false),
                        Optional.empty(), Optional.empty(), Optional.empty(), List.of(),
                        location(file, c.getBegin(), rw)));
            }
        }

        // Annotations keep only their name, as an unresolved ref.
        for (AnnotationExpr a : td.getAnnotations()) {
            b.addAnnotation(annotationUse(a));
        }

        // 멤버 — 필드/메서드/생성자/중첩 타입. 생성자 = MethodModel(CONSTRUCTOR).
        int callableIndex = 0;
        for (BodyDeclaration<?> m : td.getMembers()) {
            if (m instanceof FieldDeclaration fd) {
                // One FieldModel per declarator, so int a, b; gives two fields that share the
                // declaration's modifiers, annotations and start location.
                for (VariableDeclarator v : fd.getVariables()) {
                    b.addField(field(file, fd, v, rw));
                }
            } else if (m instanceof MethodDeclaration md) {
                int idx = callableIndex++;
                b.addMethod(method(file, name, md, idx, rw));
                // Abstract and interface methods without a body get a MethodModel but no lowered
                // body.
                if (withBodies && md.getBody().isPresent()) {
                    lowerBody(file, name, md.getNameAsString(), md.getParameters(), idx,
                            md.getBody().get(), rw, bodies);
                }
            } else if (m instanceof ConstructorDeclaration cd) {
                // Constructors always have a block, so their body is lowered whenever bodies are
                // requested.
                int idx = callableIndex++;
                b.addMethod(constructor(file, name, cd, idx, rw));
                if (withBodies) {
                    lowerBody(file, name, "<init>", cd.getParameters(), idx, cd.getBody(), rw, bodies);
                }
            } else if (m instanceof TypeDeclaration<?>) {
                // 중첩 타입은 collectType 재귀로 out 에 추가 — 여기선 이름만(멤버 목록).
                b.addNestedType(nestedName(name, (TypeDeclaration<?>) m, rw));
            }
        }

        // The enclosing type is added before its nested types, so out lists types in pre-order,
        // outer first.
        out.add(b.build());

        // 중첩 타입을 별도 TypeModel 로 (재귀).
        for (BodyDeclaration<?> m : td.getMembers()) {
            if (m instanceof TypeDeclaration<?>) {
                TypeDeclaration<?> nested = (TypeDeclaration<?>) m;
                // Types declared static, types declared inside an interface, and nested interfaces,
                // enums, records and annotation types, become STATIC_NESTED. Any other nested class
                // becomes INNER.
                NestingKind nk = isStatic(nested) || isInterfaceDecl(td) || isInterfaceDecl(nested)
                        || nested instanceof EnumDeclaration
                        || nested instanceof RecordDeclaration || nested instanceof AnnotationDeclaration
                        ? NestingKind.STATIC_NESTED : NestingKind.INNER;
                collectType(file, nested, pkg, name, nk, out, rw, withBodies, bodies);
            }
        }
    }

    /**
     * 메서드 본문 1개를 IR 로 내리고, 본문 텍스트에서 센 {@link RawConstructCount} 를 함께 넘긴다.
     */
    private void lowerBody(SourceFile file, QualifiedName owner, String methodName, NodeList<Parameter> params,
            int index, BlockStmt body, RewriteResult rw, Map<MethodRef, MethodBody> bodies) {
        // Builds the key with the same methodRef inputs as method and constructor use, so each
        // body key matches its MethodModel's ref.
        MethodRef ref = methodRef(owner, restore(methodName, rw), params, index);
        List<String> paramNames = new ArrayList<>();
        for (Parameter p : params) {
            paramNames.add(restore(p.getNameAsString(), rw));
        }
        BranchOwner bOwner = new BranchOwner.JavaMethodOwner(ref);
        // The count runs over the body's printed form from toString, not over the original source
        // slice.
        RawConstructCount census = censusCounter.count(bOwner, body.toString());
        // The count travels with the body into the lowering step, which also receives the restored
        // parameter names.
        MethodBody mb = IrLowering.lower(body, ref, paramNames, Optional.of(census), file.relativePath());
        bodies.put(ref, mb);
    }

    /**
     * Must produce the same name that the recursive collectType call computes for the nested type,
     * which is why both restore the name the same way.
     */
    private QualifiedName nestedName(QualifiedName outer, TypeDeclaration<?> nested, RewriteResult rw) {
        List<String> names = new ArrayList<>(outer.simpleNames());
        names.add(restore(nested.getNameAsString(), rw));
        return new QualifiedName(outer.packageName(), names);
    }

    private FieldModel field(SourceFile file, FieldDeclaration fd, VariableDeclarator v, RewriteResult rw) {
        List<AnnotationUse> anns = new ArrayList<>();
        for (AnnotationExpr a : fd.getAnnotations()) {
            anns.add(annotationUse(a));
        }
        // The location is the field declaration's start, shared by all of its declarators.
        return new FieldModel(
                restore(v.getNameAsString(), rw),
                typeRef(v.getType()),
                modifiers(fd.getModifiers(), false),
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                anns,
                location(file, fd.getBegin(), rw));
    }

    /**
     * Whether a method overrides a supertype is left UNKNOWN because nothing is resolved at this
     * stage.
     */
    private MethodModel method(SourceFile file, QualifiedName owner, MethodDeclaration md, int index, RewriteResult rw) {
        MethodModel.Builder b = MethodModel.builder()
                .ref(methodRef(owner, restore(md.getNameAsString(), rw), md.getParameters(), index))
                .kind(MethodKind.METHOD)
                .modifiers(modifiers(md.getModifiers(), false))
                .returnType(typeRef(md.getType()))
                .hasBody(md.getBody().isPresent())
                .location(location(file, md.getBegin(), rw))
                .overridesSupertype(Tri.UNKNOWN);
        // Type parameter bounds are dropped, and each parameter keeps only its name.
        md.getTypeParameters().forEach(tp -> b.addTypeParam(new TypeParam(tp.getNameAsString(), List.of())));
        addParams(b, md.getParameters(), rw);
        md.getThrownExceptions().forEach(t -> b.addThrown(typeRef(t)));
        md.getAnnotations().forEach(a -> b.addAnnotation(annotationUse(a)));
        return b.build();
    }

    /**
     * Constructors are named <init> and use the same per-type index sequence as methods.
     */
    private MethodModel constructor(SourceFile file, QualifiedName owner, ConstructorDeclaration cd, int index,
            RewriteResult rw) {
        MethodModel.Builder b = MethodModel.builder()
                .ref(methodRef(owner, "<init>", cd.getParameters(), index))
                .kind(MethodKind.CONSTRUCTOR)
                .modifiers(modifiers(cd.getModifiers(), false))
                // 생성자 반환 타입은 void 로 표기.
                .returnType(new PrimitiveTypeRef(PrimitiveKind.VOID))
                .hasBody(true)
                .location(location(file, cd.getBegin(), rw))
                .overridesSupertype(Tri.UNKNOWN);
        cd.getTypeParameters().forEach(tp -> b.addTypeParam(new TypeParam(tp.getNameAsString(), List.of())));
        addParams(b, cd.getParameters(), rw);
        cd.getThrownExceptions().forEach(t -> b.addThrown(typeRef(t)));
        cd.getAnnotations().forEach(a -> b.addAnnotation(annotationUse(a)));
        return b.build();
    }

    /**
     * Parameters are numbered from 0 in declaration order. For a varargs parameter, JavaParser
     * gives the element type, so it is wrapped in an array ref: String... args becomes an array of
     * unresolved String written as String[].
     */
    private void addParams(MethodModel.Builder b, NodeList<Parameter> params, RewriteResult rw) {
        int i = 0;
        for (Parameter p : params) {
            List<AnnotationUse> anns = new ArrayList<>();
            for (AnnotationExpr a : p.getAnnotations()) {
                anns.add(annotationUse(a));
            }
            TypeRef pt = p.isVarArgs()
                    ? new ArrayTypeRef(typeRef(p.getType()), p.getType().asString() + "[]")
                    : typeRef(p.getType());
            b.addParameter(new ParameterModel(i, restore(p.getNameAsString(), rw), false, pt, p.isVarArgs(), anns));
            i++;
        }
    }

    /**
     * Only the parameters form the descriptor, and the return type is not included. For example,
     * (int, String[], List<T>) gives (I[L?;L?;).
     */
    private MethodRef methodRef(QualifiedName owner, String name, NodeList<Parameter> params, int index) {
        StringBuilder desc = new StringBuilder("(");
        for (Parameter p : params) {
            desc.append(p.isVarArgs() ? "[" : "").append(descriptor(p.getType()));
        }
        desc.append(')');
        // 구문 단계 식별자: (서술자, 순번). 참조형은 해석 전이라 "L?;" 로 표기.
        return new MethodRef(owner, name, desc.toString(), index);
    }

    /**
     * Primitives use the JVM descriptor letters and arrays add one [ per level. Every reference
     * type becomes the same L?; because nothing is resolved yet.
     */
    private static String descriptor(Type t) {
        if (t instanceof PrimitiveType pt) {
            return switch (pt.getType()) {
                case BOOLEAN -> "Z";
                case BYTE -> "B";
                case SHORT -> "S";
                case CHAR -> "C";
                case INT -> "I";
                case LONG -> "J";
                case FLOAT -> "F";
                case DOUBLE -> "D";
            };
        }
        if (t instanceof VoidType) {
            return "V";
        }
        if (t instanceof ArrayType at) {
            return "[" + descriptor(at.getComponentType());
        }
        return "L?;";
    }

    /**
     * 쓰인 그대로의 {@link TypeRef} 생성 — 구문 단계 분류.
     * 기초형·void = {@link PrimitiveTypeRef}/{@link PrimitiveKind#VOID}, 배열 = {@link ArrayTypeRef},
     * 그 외 = {@link UnresolvedTypeRef}(PARSE_STAGE_UNRESOLVED 진단).
     */
    private TypeRef typeRef(Type t) {
        // Arrays recurse on the component type, one level at a time. For example, int[][] becomes
        // an array ref of an int[] array ref of INT, and each level keeps its own written text.
        if (t instanceof PrimitiveType pt) {
            PrimitiveKind kind = switch (pt.getType()) {
                case BOOLEAN -> PrimitiveKind.BOOLEAN;
                case BYTE -> PrimitiveKind.BYTE;
                case SHORT -> PrimitiveKind.SHORT;
                case CHAR -> PrimitiveKind.CHAR;
                case INT -> PrimitiveKind.INT;
                case LONG -> PrimitiveKind.LONG;
                case FLOAT -> PrimitiveKind.FLOAT;
                case DOUBLE -> PrimitiveKind.DOUBLE;
            };
            return new PrimitiveTypeRef(kind);
        }
        if (t instanceof VoidType) {
            return new PrimitiveTypeRef(PrimitiveKind.VOID);
        }
        if (t instanceof ArrayType at) {
            return new ArrayTypeRef(typeRef(at.getComponentType()), at.asString());
        }
        // Class types, generics, type variables and wildcards all stay unresolved and keep their
        // source text, for example List<String>.
        return unresolved(t.asString());
    }

    /**
     * Every unresolved ref made here shares the same static diagnostic instance.
     */
    private UnresolvedTypeRef unresolved(String asWritten) {
        // 파싱 단계에서는 미해석으로 두고 공용 정보 진단 PARSE_STAGE_UNRESOLVED 를 붙인다.
        return new UnresolvedTypeRef(asWritten, List.of(), PARSE_STAGE_UNRESOLVED);
    }

    /**
     * Built once, with no source location, because it describes the parse stage rather than any
     * one position.
     */
    private static final Diagnostic PARSE_STAGE_UNRESOLVED = new Diagnostic(
            Severity.INFO,
            ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
            "파싱 단계 미해석(쓰인 그대로) — TypeResolver 가 확정(§4.3.1)",
            null,
            "",
            List.of("R3-2"));

    /**
     * Annotation arguments are kept by name ({@code @X("a")} gives {@code value}): string and
     * boolean literals as constants, array initializers as arrays, {@code T.class} as a type, nested
     * annotations as such, and any other expression as its source text.
     */
    private AnnotationUse annotationUse(AnnotationExpr a) {
        Map<String, AnnotationValue> attributes = new LinkedHashMap<>();
        if (a instanceof SingleMemberAnnotationExpr single) {
            attributes.put("value", annotationValue(single.getMemberValue()));
        } else if (a instanceof NormalAnnotationExpr normal) {
            normal.getPairs().forEach(p -> attributes.put(p.getNameAsString(), annotationValue(p.getValue())));
        }
        return new AnnotationUse(unresolved(a.getNameAsString()), attributes);
    }

    private AnnotationValue annotationValue(Expression e) {
        if (e instanceof StringLiteralExpr str) {
            return new AnnotationValue.ConstValue(new ConstantValue.StringConst(str.asString()));
        }
        if (e instanceof BooleanLiteralExpr bool) {
            return new AnnotationValue.ConstValue(new ConstantValue.BooleanConst(bool.getValue()));
        }
        if (e instanceof ArrayInitializerExpr array) {
            return new AnnotationValue.ArrayValue(array.getValues().stream().map(this::annotationValue).toList());
        }
        if (e instanceof ClassExpr type) {
            return new AnnotationValue.TypeRefValue(typeRef(type.getType()));
        }
        if (e instanceof AnnotationExpr nested) {
            return new AnnotationValue.NestedAnnotation(annotationUse(nested));
        }
        return new AnnotationValue.UnresolvedValue(e.toString(), PARSE_STAGE_UNRESOLVED);
    }

    /**
     * Any other TypeDeclaration subtype is reported as CLASS.
     */
    private static TypeKind typeKind(TypeDeclaration<?> td) {
        if (td instanceof ClassOrInterfaceDeclaration cid) {
            return cid.isInterface() ? TypeKind.INTERFACE : TypeKind.CLASS;
        }
        if (td instanceof EnumDeclaration) {
            return TypeKind.ENUM;
        }
        if (td instanceof AnnotationDeclaration) {
            return TypeKind.ANNOTATION;
        }
        if (td instanceof RecordDeclaration) {
            return TypeKind.RECORD;
        }
        return TypeKind.CLASS;
    }

    private static boolean isInterfaceDecl(TypeDeclaration<?> td) {
        return td instanceof ClassOrInterfaceDeclaration cid && cid.isInterface();
    }

    private static boolean isStatic(TypeDeclaration<?> td) {
        return td.getModifiers().stream().anyMatch(m -> m.getKeyword() == Modifier.Keyword.STATIC);
    }

    /**
     * Visibility defaults to PACKAGE, and the last visibility keyword seen wins. Only type
     * declarations pass isInterface as true, so interface methods are abstract here only if the
     * keyword is written.
     */
    private static Modifiers modifiers(NodeList<Modifier> mods, boolean isInterface) {
        Visibility vis = Visibility.PACKAGE;
        boolean isStatic = false, isFinal = false, isAbstract = false, isNative = false,
                isSynchronized = false, isStrictfp = false, isDefault = false;
        for (Modifier m : mods) {
            switch (m.getKeyword()) {
                case PUBLIC -> vis = Visibility.PUBLIC;
                case PROTECTED -> vis = Visibility.PROTECTED;
                case PRIVATE -> vis = Visibility.PRIVATE;
                case STATIC -> isStatic = true;
                case FINAL -> isFinal = true;
                case ABSTRACT -> isAbstract = true;
                case NATIVE -> isNative = true;
                case SYNCHRONIZED -> isSynchronized = true;
                case STRICTFP -> isStrictfp = true;
                case DEFAULT -> isDefault = true;
                default -> { /* 기타 한정자(transient/volatile 등)는 모델에 별도 필드 없음 */ }
            }
        }
        if (isInterface) {
            // 인터페이스 타입은 암묵적으로 abstract.
            isAbstract = true;
        }
        return new Modifiers(vis, isStatic, isFinal, isAbstract, isNative, isSynchronized, isStrictfp, isDefault);
    }

    /** 시작 위치를 SourceLocation 으로 변환. 전처리 폴백이면 열을 원본 기준으로 보정. */
    private SourceLocation location(SourceFile file, Optional<Position> begin, RewriteResult rw) {
        if (begin.isEmpty()) {
            return new SourceLocation(file.relativePath(), 0, 0, Origin.SOURCE);
        }
        Position p = begin.get();
        int line = p.line;
        int col = p.column;
        if (rw != null) {
            col = rw.positions().toOriginalColumn(line, col);
        }
        return new SourceLocation(file.relativePath(), line, col, Origin.SOURCE);
    }

    /** 전처리 치환으로 바뀐 식별자를 원본 이름으로 복원. */
    private static String restore(String name, RewriteResult rw) {
        if (rw == null) {
            return name;
        }
        String original = rw.renamed().get(name);
        return original != null ? original : name;
    }

    /**
     * Takes the line and column from the start of the problem's range. It uses 0:0 when there is
     * no problem, no location or no range.
     */
    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, SourceFile file, Problem problem) {
        int line = 0;
        int col = 0;
        if (problem != null && problem.getLocation().isPresent()) {
            Optional<Range> range = problem.getLocation().get().toRange();
            if (range.isPresent()) {
                line = range.get().begin.line;
                col = range.get().begin.column;
            }
        }
        SourceLocation loc = new SourceLocation(file.relativePath(), line, col, Origin.SOURCE);
        return new Diagnostic(sev, code, msg, loc, file.relativePath(), List.of("R10-1"));
    }
}
