/*
 * Turns a CodeUnit model into Java source text by walking it from the top down. printBody writes
 * the package and import header, printType writes one class with its fields and methods, and each
 * method body goes to a StmtEmitter, which hands every expression to the shared ExprRenderer. All
 * statement output goes into one StringBuilder passed down the calls, while expression rendering
 * returns strings that the callers append. Indentation is counted in levels of four spaces, and
 * method bodies start at level 2. Lambdas and enhanced for loops throw
 * GenSyntaxNotAllowedException instead of being printed, so bodies must be built from the other
 * statement and expression kinds.
 */
package tgen.algo.codegen;

import java.util.List;
import java.util.Map;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.Modifiers;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeRef;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.AnonymousClassExpr;
import tgen.domain.output.ArrayAccessExpr;
import tgen.domain.output.ArrayInitExpr;
import tgen.domain.output.AssignStmt;
import tgen.domain.output.BinOp;
import tgen.domain.output.BinaryExpr;
import tgen.domain.output.BlankLine;
import tgen.domain.output.BreakStmt;
import tgen.domain.output.CallExpr;
import tgen.domain.output.CastExpr;
import tgen.domain.output.CatchClause;
import tgen.domain.output.ClassLiteral;
import tgen.domain.output.CodeUnit;
import tgen.domain.output.CommentLine;
import tgen.domain.output.CommentStmt;
import tgen.domain.output.ConditionalExpr;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.ExprVisitor;
import tgen.domain.output.FieldAccessExpr;
import tgen.domain.output.FieldDecl;
import tgen.domain.output.ForEachStmt;
import tgen.domain.output.ForStmt;
import tgen.domain.output.IfStmt;
import tgen.domain.output.LambdaExprModel;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.NameRef;
import tgen.domain.output.NewArrayExpr;
import tgen.domain.output.NewExpr;
import tgen.domain.output.NullLiteral;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.RawLine;
import tgen.domain.output.ReturnStmt;
import tgen.domain.output.Stmt;
import tgen.domain.output.StmtVisitor;
import tgen.domain.output.SyntaxFeature;
import tgen.domain.output.ThrowStmt;
import tgen.domain.output.TryStmt;
import tgen.domain.output.TypeDecl;
import tgen.domain.output.UnOp;
import tgen.domain.output.UnaryExpr;
import tgen.domain.output.WhileStmt;

/**
 * 도메인 {@link CodeUnit} → Java 소스 문자열 인쇄.
 *
 * <p>평탄 문장({@link Stmt})·평탄 문맥({@link Expr}) 모델을 직접 순회해 자바 문자열로 인쇄한다.
 *
 * <p>lambda·향상된 for 는 {@link GenSyntaxNotAllowedException} 으로 거부한다.
 */
public final class JavaSourcePrinter {

    private static final String INDENT = "    ";
    /**
     * ExprRenderer has no fields, so this one instance serves every render call, from the static
     * helpers and from each StmtEmitter alike.
     */
    private static final ExprRenderer EXPR = new ExprRenderer();

    /**
     * {@link CodeUnit} 을 Java 소스 문자열로 인쇄한다.
     *
     * @param unit 인쇄할 코드 단위(null 이면 {@link IllegalArgumentException})
     * @return Java 소스
     */
    public String printBody(CodeUnit unit) {
        // Rejected before any output is built, so a null unit never yields partial text.
        if (unit == null) throw new IllegalArgumentException("unit 은 null 일 수 없다");
        StringBuilder sb = new StringBuilder();
        String pkg = unit.packageName();
        // An empty package name means the default package, and then no package line is written at
        // all.
        if (!pkg.isEmpty()) {
            sb.append("package ").append(pkg).append(";\n\n");
        }
        // Checked before the loop so that the single blank line between the imports and the class
        // appears only when at least one import was printed.
        boolean anyImport = !unit.imports().isEmpty();
        for (ImportDecl imp : unit.imports()) {
            sb.append("import ");
            // A static on-demand import with name a.B prints as "import static a.B.*;".
            if (imp.isStatic()) sb.append("static ");
            sb.append(imp.name());
            if (imp.onDemand()) sb.append(".*");
            sb.append(";\n");
        }
        if (anyImport) sb.append("\n");
        printType(sb, unit.type());
        return sb.toString();
    }

    // ───── 타입 ─────

    private void printType(StringBuilder sb, TypeDecl t) {
        // Type doc lines come out as // line comments, one per CommentLine, not as a Javadoc
        // block.
        for (CommentLine c : t.doc()) sb.append("// ").append(c.text()).append("\n");
        for (AnnotationUseModel a : t.annotations()) sb.append(renderAnnotation(a)).append("\n");
        // renderModifiers always ends in a space when it prints anything, so "class" can follow it
        // directly, e.g. "public final class Foo".
        sb.append(renderModifiers(t.modifiers())).append("class ").append(t.name());
        t.superclass().ifPresent(s -> sb.append(" extends ").append(s.asWritten()));
        sb.append(" {\n");
        // All fields are printed before all methods, whatever order they had in the model.
        for (FieldDecl f : t.fields()) printField(sb, f);
        for (MethodDecl m : t.methods()) printMethod(sb, m);
        sb.append("}\n");
    }

    private void printField(StringBuilder sb, FieldDecl f) {
        for (AnnotationUseModel a : f.annotations()) {
            sb.append(INDENT).append(renderAnnotation(a)).append("\n");
        }
        sb.append(INDENT).append(renderModifiers(f.modifiers()))
          .append(f.type().asWritten()).append(' ').append(f.name());
        // A field with no initializer ends right after its name, as "private int x;".
        f.init().ifPresent(e -> sb.append(" = ").append(EXPR.render(e)));
        sb.append(";\n");
    }

    private void printMethod(StringBuilder sb, MethodDecl m) {
        // Each method begins with a newline, which leaves one blank line between it and the
        // previous member.
        sb.append("\n");
        for (CommentLine c : m.comments()) sb.append(INDENT).append("// ").append(c.text()).append("\n");
        for (AnnotationUseModel a : m.annotations()) sb.append(INDENT).append(renderAnnotation(a)).append("\n");
        sb.append(INDENT).append(renderModifiers(m.modifiers()))
          .append(m.returnType().map(TypeRef::asWritten).orElse("void")).append(' ').append(m.name())
          .append('(').append(renderParams(m)).append(')');
        if (!m.throwsList().isEmpty()) {
            sb.append(" throws ");
            for (int i = 0; i < m.throwsList().size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(m.throwsList().get(i).asWritten());
            }
        }
        sb.append(" {\n");
        // Level 2 gives eight spaces: one level for the class body, one for the method body.
        StmtEmitter emitter = new StmtEmitter(sb, 2);
        for (Stmt s : m.body()) s.accept(emitter);
        sb.append(INDENT).append("}\n");
    }

    /**
     * Joins parameters as "Type name" separated by ", "; an empty list yields "" and so "()".
     */
    private static String renderParams(MethodDecl m) {
        StringBuilder sb = new StringBuilder();
        List<ParameterModel> ps = m.parameters();
        for (int i = 0; i < ps.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(ps.get(i).type().asWritten()).append(' ').append(ps.get(i).name());
        }
        return sb.toString();
    }

    private static String renderAnnotation(AnnotationUseModel a) {
        StringBuilder sb = new StringBuilder("@").append(a.type().asWritten());
        // An annotation with no attributes prints bare, as "@T", without parentheses; otherwise
        // every attribute is written in "name = value" form in the map's iteration order.
        if (!a.attributes().isEmpty()) {
            sb.append("(");
            boolean first = true;
            for (Map.Entry<String, Expr> e : a.attributes().entrySet()) {
                if (!first) sb.append(", ");
                sb.append(e.getKey()).append(" = ").append(EXPR.render(e.getValue()));
                first = false;
            }
            sb.append(")");
        }
        return sb.toString();
    }

    private static String renderModifiers(Modifiers m) {
        StringBuilder sb = new StringBuilder();
        // The default branch covers package-private visibility, which prints no keyword.
        switch (m.visibility()) {
            case PUBLIC -> sb.append("public ");
            case PROTECTED -> sb.append("protected ");
            case PRIVATE -> sb.append("private ");
            default -> { }
        }
        // Keywords always come out in the order visibility, static, final, each followed by one
        // space.
        if (m.isStatic()) sb.append("static ");
        if (m.isFinal()) sb.append("final ");
        return sb.toString();
    }

    // ───── 문장 ─────

    private static final class StmtEmitter implements StmtVisitor<Void> {
        private final StringBuilder sb;
        private final int indentLevel;
        /**
         * The indent string is built once per emitter, since every statement at this level reuses
         * it.
         */
        private final String prefix;

        StmtEmitter(StringBuilder sb, int indentLevel) {
            this.sb = sb;
            this.indentLevel = indentLevel;
            this.prefix = INDENT.repeat(indentLevel);
        }

        /**
         * Nested blocks get a fresh emitter one level deeper that writes into the same builder;
         * from a method body at level 2, the block statements land at twelve spaces.
         */
        private void emitBlock(List<Stmt> body) {
            StmtEmitter child = new StmtEmitter(sb, indentLevel + 1);
            for (Stmt s : body) s.accept(child);
        }

        @Override
        public Void visitLocalDecl(LocalDeclStmt s) {
            sb.append(prefix);
            if (s.isFinal()) sb.append("final ");
            sb.append(s.type().asWritten()).append(' ').append(s.name());
            s.init().ifPresent(e -> sb.append(" = ").append(EXPR.render(e)));
            sb.append(";\n");
            return null;
        }

        @Override
        public Void visitExpr(ExprStmt s) {
            sb.append(prefix).append(EXPR.render(s.expr())).append(";\n");
            return null;
        }

        @Override
        public Void visitComment(CommentStmt s) {
            sb.append(prefix).append("// ").append(s.comment().text()).append("\n");
            return null;
        }

        @Override
        public Void visitBlankLine(BlankLine s) {
            // A blank line is written without the prefix, so it carries no trailing spaces.
            sb.append("\n");
            return null;
        }

        @Override
        public Void visitAssign(AssignStmt s) {
            sb.append(prefix).append(EXPR.render(s.target())).append(" = ").append(EXPR.render(s.value())).append(";\n");
            return null;
        }

        @Override
        public Void visitRawLine(RawLine s) {
            // The text is printed verbatim after the indent; if it holds newlines, only its first
            // line gets the prefix.
            sb.append(prefix).append(s.text()).append("\n");
            return null;
        }

        @Override
        public Void visitIf(IfStmt s) {
            sb.append(prefix).append("if (").append(EXPR.render(s.cond())).append(") {\n");
            emitBlock(s.thenBody());
            sb.append(prefix).append("}");
            // The else part is omitted when its body is empty, so an empty else and a missing else
            // print the same way.
            if (!s.elseBody().isEmpty()) {
                sb.append(" else {\n");
                emitBlock(s.elseBody());
                sb.append(prefix).append("}");
            }
            sb.append("\n");
            return null;
        }

        @Override
        public Void visitFor(ForStmt s) {
            // Init and update come from inlineStmt without semicolons, e.g. a local declaration
            // and an assignment give "for (int i = 0; (i < n); i = (i + 1)) {".
            sb.append(prefix).append("for (").append(inlineStmt(s.init())).append("; ")
              .append(EXPR.render(s.cond())).append("; ").append(inlineStmt(s.update())).append(") {\n");
            emitBlock(s.body());
            sb.append(prefix).append("}\n");
            return null;
        }

        @Override
        public Void visitWhile(WhileStmt s) {
            sb.append(prefix).append("while (").append(EXPR.render(s.cond())).append(") {\n");
            emitBlock(s.body());
            sb.append(prefix).append("}\n");
            return null;
        }

        @Override
        public Void visitReturn(ReturnStmt s) {
            sb.append(prefix).append("return");
            // An absent value prints as "return;".
            s.value().ifPresent(e -> sb.append(' ').append(EXPR.render(e)));
            sb.append(";\n");
            return null;
        }

        @Override
        public Void visitThrow(ThrowStmt s) {
            sb.append(prefix).append("throw ").append(EXPR.render(s.value())).append(";\n");
            return null;
        }

        @Override
        public Void visitBreak(BreakStmt s) {
            sb.append(prefix).append("break;\n");
            return null;
        }

        @Override
        public Void visitTry(TryStmt s) {
            sb.append(prefix).append("try {\n");
            emitBlock(s.body());
            sb.append(prefix).append("}");
            for (CatchClause c : s.catches()) {
                // Each catch opens on the same line as the previous closing brace, giving "} catch
                // (IOException e) {".
                sb.append(" catch (").append(c.exceptionType().asWritten()).append(' ').append(c.name()).append(") {\n");
                // Same as emitBlock: the catch body is indented one level deeper than the try.
                StmtEmitter child = new StmtEmitter(sb, indentLevel + 1);
                for (Stmt st : c.body()) st.accept(child);
                sb.append(prefix).append("}");
            }
            // The finally clause is printed only when its body is non-empty.
            if (!s.finallyBody().isEmpty()) {
                sb.append(" finally {\n");
                emitBlock(s.finallyBody());
                sb.append(prefix).append("}");
            }
            sb.append("\n");
            return null;
        }

        @Override
        public Void visitForEach(ForEachStmt s) {
            // The exception carries the statement's own syntax feature if it has one, falling back
            // to ENHANCED_FOR.
            throw new GenSyntaxNotAllowedException(s.syntaxFeature().orElse(SyntaxFeature.ENHANCED_FOR));
        }

        /** for 헤더에 쓸 수 있는 한 문장만을 세미콜론 없이 한 줄로 인쇄한다. */
        private static String inlineStmt(Stmt s) {
            // Mirrors visitLocalDecl but returns the text without indent or semicolon; any
            // statement kind other than a declaration, expression or assignment throws
            // UnsupportedOperationException.
            if (s instanceof LocalDeclStmt d) {
                StringBuilder b = new StringBuilder();
                if (d.isFinal()) b.append("final ");
                b.append(d.type().asWritten()).append(' ').append(d.name());
                d.init().ifPresent(e -> b.append(" = ").append(EXPR.render(e)));
                return b.toString();
            }
            if (s instanceof ExprStmt e) return EXPR.render(e.expr());
            if (s instanceof AssignStmt a) return EXPR.render(a.target()) + " = " + EXPR.render(a.value());
            throw new UnsupportedOperationException(
                    "for 머리에 쓸 수 없는 문: " + s.getClass().getSimpleName());
        }
    }

    // ───── 표현식 ─────

    /** Expr 를 Java 문자열로 인쇄하는 {@link ExprVisitor}. */
    private static final class ExprRenderer implements ExprVisitor<String> {

        String render(Expr e) {
            // Double dispatch: the node calls the matching visit method, which may call render
            // again for its children.
            return e.accept(this);
        }

        /**
         * Renders each argument and joins them with ", "; an empty list gives "".
         */
        private String joinArgs(List<Expr> args) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(render(args.get(i)));
            }
            return sb.toString();
        }

        @Override
        public String visitName(NameRef e) {
            return e.name();
        }

        @Override
        public String visitQualifiedRef(QualifiedRef e) {
            // The qualified text is used exactly as stored.
            return e.text();
        }

        @Override
        public String visitNull(NullLiteral e) {
            return "null";
        }

        @Override
        public String visitLiteral(LiteralExpr e) {
            return renderLiteral(e.value());
        }

        @Override
        public String visitNew(NewExpr e) {
            // Creation with an outer instance is not printed; it throws
            // UnsupportedOperationException instead.
            if (e.outer().isPresent()) throw notYet("NewExpr(outer)");
            return "new " + e.type().asWritten() + "(" + joinArgs(e.args()) + ")";
        }

        @Override
        public String visitCall(CallExpr e) {
            // With no target the call is unqualified, as "foo(x)"; with one it becomes "a.foo(x)".
            String recv = e.target().map(t -> receiver(t) + ".").orElse("");
            return recv + e.name() + "(" + joinArgs(e.args()) + ")";
        }

        /** A cast used as a receiver is parenthesized, so the cast applies to it and not to the result. */
        private String receiver(Expr e) {
            return e instanceof CastExpr ? "(" + render(e) + ")" : render(e);
        }

        @Override
        public String visitCast(CastExpr e) {
            return "(" + e.type().asWritten() + ") " + render(e.expr());
        }

        @Override
        public String visitFieldAccess(FieldAccessExpr e) {
            return receiver(e.target()) + "." + e.name();
        }

        @Override
        public String visitNewArray(NewArrayExpr e) {
            // An array component keeps its brackets after the sizes: component int[] with dims [0]
            // prints "new int[0][]".
            TypeRef base = e.component();
            String rest = "";
            for (; base instanceof ArrayTypeRef a; base = a.component()) rest += "[]";
            StringBuilder sb = new StringBuilder("new ").append(base.asWritten());
            // Only fixed sizes are written: component int with dims [3, 4] prints "new int[3][4]".
            for (int dim : e.dims()) sb.append('[').append(dim).append(']');
            return sb.append(rest).toString();
        }

        @Override
        public String visitArrayInit(ArrayInitExpr e) {
            // Elements int 1 and 2 give "new int[]{1, 2}".
            return "new " + e.component().asWritten() + "[]{" + joinArgs(e.elements()) + "}";
        }

        @Override
        public String visitArrayAccess(ArrayAccessExpr e) {
            return receiver(e.array()) + "[" + render(e.index()) + "]";
        }

        @Override
        public String visitBinary(BinaryExpr e) {
            // Every binary expression is wrapped in parentheses, so nested trees keep their
            // grouping without any precedence rules: (a + b) * c prints as "((a + b) * c)".
            return "(" + render(e.left()) + " " + binOp(e.op()) + " " + render(e.right()) + ")";
        }

        @Override
        public String visitUnary(UnaryExpr e) {
            String op = unOp(e.op());
            // The prefix flag picks the side, so a prefix NEGATE on x gives "-x" and a postfix INC
            // on i gives "i++".
            return e.prefix() ? op + render(e.operand()) : render(e.operand()) + op;
        }

        @Override
        public String visitConditional(ConditionalExpr e) {
            // Wrapped in parentheses for the same reason as binary expressions.
            return "(" + render(e.cond()) + " ? " + render(e.whenTrue()) + " : " + render(e.whenFalse()) + ")";
        }

        @Override
        public String visitClassLiteral(ClassLiteral e) {
            return e.type().asWritten() + ".class";
        }

        @Override
        public String visitAnonymousClass(AnonymousClassExpr e) {
            // The class body opens on the same line as "new T()", and its methods are printed by
            // renderAnonMethod at fixed depths.
            StringBuilder sb = new StringBuilder("new ").append(e.type().asWritten()).append("() {\n");
            for (MethodDecl m : e.methods()) renderAnonMethod(sb, m);
            // The closing brace is written at two indents, which lines up with a statement at
            // method-body depth.
            sb.append(INDENT.repeat(2)).append("}");
            return sb.toString();
        }

        @Override
        public String visitLambda(LambdaExprModel e) {
            // Same fallback as for-each, defaulting to LAMBDA.
            throw new GenSyntaxNotAllowedException(e.syntaxFeature().orElse(SyntaxFeature.LAMBDA));
        }

        private static String binOp(BinOp op) {
            // A switch expression over an enum must cover every constant, so adding a BinOp
            // constant without a case here stops compilation.
            return switch (op) {
                case EQ -> "==";
                case NE -> "!=";
                case LT -> "<";
                case LE -> "<=";
                case GT -> ">";
                case GE -> ">=";
                case AND -> "&&";
                case OR -> "||";
                case PLUS -> "+";
                case MINUS -> "-";
                case TIMES -> "*";
                case DIVIDE -> "/";
                case REMAINDER -> "%";
            };
        }

        private static String unOp(UnOp op) {
            return switch (op) {
                case NOT -> "!";
                case NEGATE -> "-";
                case INC -> "++";
                case DEC -> "--";
            };
        }

        private static void renderAnonMethod(StringBuilder sb, MethodDecl m) {
            // Methods of an anonymous class sit at three indents and their bodies at four, one
            // level inside the class body that opens at method-body depth.
            String methodIndent = INDENT.repeat(3);
            sb.append(methodIndent).append(renderModifiers(m.modifiers()))
              .append(m.returnType().map(TypeRef::asWritten).orElse("void")).append(' ').append(m.name())
              .append('(').append(renderParams(m)).append(')');
            if (!m.throwsList().isEmpty()) {
                sb.append(" throws ");
                for (int i = 0; i < m.throwsList().size(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(m.throwsList().get(i).asWritten());
                }
            }
            sb.append(" {\n");
            StmtEmitter emitter = new StmtEmitter(sb, 4);
            for (Stmt s : m.body()) s.accept(emitter);
            sb.append(methodIndent).append("}\n");
        }
    }

    // ───── Literal ─────

    private static String renderLiteral(ConstantValue v) {
        // Suffixes keep the Java type: 42L for a long, Float.toString(1.5f) plus "f" gives "1.5f",
        // and a double gets "d".
        if (v instanceof ConstantValue.IntConst i) return Integer.toString(i.value());
        if (v instanceof ConstantValue.LongConst l) return l.value() + "L";
        if (v instanceof ConstantValue.FloatConst f) return Float.isNaN(f.value()) ? "Float.NaN"
                : Float.isInfinite(f.value()) ? (f.value() > 0 ? "Float.POSITIVE_INFINITY" : "Float.NEGATIVE_INFINITY")
                : Float.toString(f.value()) + "f";
        if (v instanceof ConstantValue.DoubleConst d) return Double.isNaN(d.value()) ? "Double.NaN"
                : Double.isInfinite(d.value()) ? (d.value() > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY")
                : Double.toString(d.value()) + "d";
        if (v instanceof ConstantValue.CharConst c) return "'" + escapeChar(c.value()) + "'";
        if (v instanceof ConstantValue.BooleanConst b) return Boolean.toString(b.value());
        if (v instanceof ConstantValue.StringConst s) return "\"" + escapeString(s.value()) + "\"";
        if (v instanceof ConstantValue.NullConst) return "null";
        // Enum constants are written as the enum type's source name, a dot, and the constant name.
        if (v instanceof ConstantValue.EnumConst en) return en.enumType().sourceName() + "." + en.constantName();
        if (v instanceof ConstantValue.ClassConst cc) return typeName(cc.type()) + ".class";
        // Any ConstantValue kind not matched above throws UnsupportedOperationException.
        throw new UnsupportedOperationException("알 수 없는 ConstantValue 종류: " + v.getClass().getName());
    }

    private static String typeName(TypeRef t) {
        return t.asWritten();
    }

    private static String escapeChar(char c) {
        return switch (c) {
            case '\\' -> "\\\\";
            case '\'' -> "\\'";
            case '\n' -> "\\n";
            case '\t' -> "\\t";
            case '\r' -> "\\r";
            default -> (c < 0x20 || c >= 0x7F) ? unicodeEscape(c) : String.valueOf(c);
        };
    }

    /**
     * Escapes the string for a double-quoted literal; unlike escapeChar it escapes the double
     * quote and leaves the single quote as it is.
     */
    private static String escapeString(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '\\' -> sb.append("\\\\");
                case '"' -> sb.append("\\\"");
                case '\n' -> sb.append("\\n");
                case '\t' -> sb.append("\\t");
                case '\r' -> sb.append("\\r");
                default -> {
                    if (c < 0x20 || c >= 0x7F) sb.append(unicodeEscape(c));
                    else sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private static String unicodeEscape(char c) {
        return String.format("\\u%04x", (int) c);
    }

    private static UnsupportedOperationException notYet(String kind) {
        // The exception is only built here; visitNew throws it.
        return new UnsupportedOperationException("I-7 미구현 노드 인쇄: " + kind + "(뼈대는 평탄 문장·기본 식만 인쇄한다)");
    }
}
