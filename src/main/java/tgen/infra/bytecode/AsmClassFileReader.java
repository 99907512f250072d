/*
 * Turns raw class-file bytes into a declaration-only TypeModel, or into a ClassCodeFacts holding
 * only the type name. Both entry points validate arguments, then run gate, which reads the header
 * bytes directly: a bad magic number or truncated header becomes Failed and a too-new major
 * becomes Unsupported before ASM sees the data. Bytes that pass go to a fresh SignatureVisitor,
 * which ASM drives with code, debug data and frames skipped. Its callbacks all feed one TypeModel
 * builder. ASM runtime exceptions become a Failed outcome with a warning diagnostic.
 */
package tgen.infra.bytecode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.AnnotationUse;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.FieldModel;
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
import tgen.domain.code.TypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.code.Visibility;
import tgen.domain.common.Analyzed;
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
import tgen.spi.AnalysisLimits;
import tgen.spi.ClassCodeFacts;
import tgen.spi.ClassFileReader;

/**
 * {@link ClassFileReader} 의 ASM 구현.
 *
 * <p>메소드 본문·디버그 정보·프레임을 건너뛰고 선언(시그니처)만 읽어 {@code ModelFidelity.SIGNATURE} 모델을 돌려준다.
 *
 * <p>class major 수용 상한은 {@link AnalysisLimits} 에서 가져온다. 읽지 못한 파일은 예외 대신 진단으로 보고한다.
 */
public final class AsmClassFileReader implements ClassFileReader {

  /** ASM API 레벨. */
  private static final int ASM_API = Opcodes.ASM9;

  /**
   * class 파일 매직 넘버(CAFEBABE) — 맨앞 4바이트. ClassReader 가 내지르기 전 분류용으로 직접 사전검사한다.
   */
  private static final int MAGIC = 0xCAFEBABE;

  /**
   * Returns gate's non-null outcome unchanged. Only requireArgs throws out of this method; any
   * RuntimeException from parsing or from builder.build() becomes Failed with CLS_MALFORMED,
   * naming the exception's simple class.
   */
  @Override
  public Outcome<TypeModel> read(byte[] classBytes, String locationLabel) {
    requireArgs(classBytes, locationLabel);
    Outcome<TypeModel> gate = gate(classBytes, locationLabel);
    if (gate != null) return gate;
    try {
      ClassReader cr = new ClassReader(classBytes);
      var visitor = new SignatureVisitor();
      // Because code is skipped, returning null from visitMethod is enough and no body is ever
      // visited, so the model stays at SIGNATURE fidelity.
      cr.accept(visitor, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
      return new Outcome.Ok<>(visitor.build());
    } catch (RuntimeException e) {
      return new Outcome.Failed<>(
          diag(
              Severity.WARN,
              ReasonCodes.CLS_MALFORMED,
              "class 파일을 읽지 못함(" + e.getClass().getSimpleName() + "): " + locationLabel,
              locationLabel));
    }
  }

  /**
   * Shares gate with read but must rewrap its Unsupported or Failed into the ClassCodeFacts type,
   * carrying the same diagnostic; a null gate falls through to parsing.
   */
  @Override
  public Outcome<ClassCodeFacts> readCodeFacts(byte[] classBytes, String locationLabel) {
    requireArgs(classBytes, locationLabel);
    Outcome<TypeModel> gate = gate(classBytes, locationLabel);
    if (gate instanceof Outcome.Unsupported<TypeModel> u) {
      return new Outcome.Unsupported<>(u.why());
    }
    if (gate instanceof Outcome.Failed<TypeModel> f) {
      return new Outcome.Failed<>(f.why());
    }
    // 코드 사실 판독은 아직 없다: 타입 이름만 읽고, 빈 사실(NOT_ANALYZED)과 그 이유를 적은 진단 하나를 돌려준다.
    try {
      ClassReader cr = new ClassReader(classBytes);
      var visitor = new SignatureVisitor();
      cr.accept(visitor, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
      Diagnostic gap =
          diag(
              Severity.INFO,
              ReasonCodes.CLS_CODE_UNREADABLE,
              "코드 사실(V2·V3·V4) 판독 미구현 — I-5/I-7(§4.14.2): " + locationLabel,
              locationLabel);
      // visitor.typeName() is set in visit, which ASM calls before any other callback, so the name
      // is filled whenever accept returns normally.
      ClassCodeFacts facts =
          new ClassCodeFacts(
              visitor.typeName(),
              List.of(),
              List.of(),
              Analyzed.Completeness.NOT_ANALYZED,
              List.of(gap));
      return new Outcome.Ok<>(facts);
    } catch (RuntimeException e) {
      return new Outcome.Failed<>(
          diag(
              Severity.WARN,
              ReasonCodes.CLS_MALFORMED,
              "class 파일을 읽지 못함(" + e.getClass().getSimpleName() + "): " + locationLabel,
              locationLabel));
    }
  }

  // ───────────────────── 사전 게이트(매직 넘버·버전 분류) ─────────────────────

  /**
   * 매직 확인 + major 수용상한 분류. null 이면 통과.
   *
   * <p>매직/길이 결함 = Failed, 상한을 넘는 버전 = Unsupported.
   */
  private Outcome<TypeModel> gate(byte[] b, String label) {
    // Eight bytes hold magic (offsets 0-3), minor (4-5) and major (6-7); testing the length first
    // keeps readU32 and readU16 inside the array, so a 5-byte input becomes Failed instead of
    // throwing.
    if (b.length < 8 || readU32(b, 0) != MAGIC) {
      return new Outcome.Failed<>(
          diag(
              Severity.WARN,
              ReasonCodes.CLS_MALFORMED,
              "매직 넘버 불일치 또는 잘린 파일: " + label,
              label));
    }
    // The major is the big-endian u16 at offset 6; bytes 0x00 0x3D give 61.
    int major = readU16(b, 6);
    // AnalysisLimits alone decides the verdict; the ceiling is read again only to word the
    // message.
    if (AnalysisLimits.isClassMajorTooNew(major)) {
      return new Outcome.Unsupported<>(
          diag(
              Severity.WARN,
              ReasonCodes.CLS_VERSION_TOO_NEW,
              "class major("
                  + major
                  + ")가 수용 상한("
                  + AnalysisLimits.classMajorCeilingInclusive()
                  + ")을 넘음: "
                  + label,
              label));
    }
    // null means no verdict, so the caller must go on to parse.
    return null;
  }

  /**
   * Masking with 0xFF undoes byte sign extension; shifting the top byte by 24 can set the sign
   * bit, so the result may be negative, which still matches MAGIC since that int literal is
   * negative too.
   */
  private static int readU32(byte[] b, int off) {
    return ((b[off] & 0xFF) << 24)
        | ((b[off + 1] & 0xFF) << 16)
        | ((b[off + 2] & 0xFF) << 8)
        | (b[off + 3] & 0xFF);
  }

  private static int readU16(byte[] b, int off) {
    // Result lies in 0..65535; bytes 0x01 0x02 give 258.
    return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
  }

  private static void requireArgs(byte[] classBytes, String locationLabel) {
    // A zero-length array is a caller error and throws, while any array of 1 to 7 bytes reaches
    // gate and comes back as Failed.
    if (classBytes == null || classBytes.length < 1) {
      throw new IllegalArgumentException("classBytes 는 null·빈 배열일 수 없다");
    }
    if (locationLabel == null) {
      throw new IllegalArgumentException("locationLabel 은 null 일 수 없다");
    }
  }

  /**
   * Bytecode carries no line or column, so the location is 0,0 with the label standing as its
   * file.
   */
  private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String label) {
    return new Diagnostic(
        sev, code, msg, new SourceLocation(label, 0, 0, Origin.BYTECODE), label, List.of("R10-2"));
  }

  // ───────────────────── ASM 시그니처 → TypeModel(SIGNATURE 충실도) ─────────────────────

  /** 메소드 본문을 읽지 않는 ASM ClassVisitor — 선언만 채운다. */
  private static final class SignatureVisitor extends ClassVisitor {

    private final TypeModel.Builder builder = TypeModel.builder();
    /**
     * name, kind, isInterface and internalName are set in visit and read by every later callback,
     * so they are unset only before ASM's first call.
     */
    private QualifiedName name;
    private TypeKind kind = TypeKind.CLASS;
    private boolean isInterface;
    /**
     * Counts methods in the order ASM reports them; each MethodRef takes the current value,
     * starting at 0.
     */
    private int declIndex;
    private String internalName;

    SignatureVisitor() {
      super(ASM_API);
    }

    QualifiedName typeName() {
      return name;
    }

    @Override
    public void visit(
        int version,
        int access,
        String internal,
        String signature,
        String superName,
        String[] interfaces) {
      this.internalName = internal;
      this.name = qnameFromInternal(internal);
      this.isInterface = (access & Opcodes.ACC_INTERFACE) != 0;
      this.kind = typeKind(access);
      // ASM packs the minor version into the high 16 bits, so masking with 0xFFFF keeps only the
      // major; nesting starts as TOP_LEVEL and visitInnerClass may overwrite it.
      builder
          .name(name)
          .kind(kind)
          .modifiers(modifiers(access & ~Opcodes.ACC_SUPER, isInterface))
          .origin(Origin.BYTECODE)
          .location(new SourceLocation(internal, 0, 0, Origin.BYTECODE))
          .fidelity(ModelFidelity.SIGNATURE)
          .classFileMajor(version & 0xFFFF)
          .nesting(NestingKind.TOP_LEVEL);
      // Interfaces name java/lang/Object as super in the class file, so no superclass is recorded
      // for them; superName is null only for java/lang/Object itself.
      if (!isInterface && superName != null) {
        builder.superclass(classRef(superName));
      }
      if (interfaces != null) {
        for (String itf : interfaces) {
          builder.addInterface(classRef(itf));
        }
      }
    }

    @Override
    public void visitInnerClass(
        String inner, String outerName, String innerSimple, int access) {
      // The InnerClasses attribute lists entries for this class and for other classes, so each
      // entry is first matched against this class's own internal name.
      if (!inner.equals(internalName)) {
        // 다른 클래스에 대한 항목: 이 클래스가 그 바깥이면 중첩 타입으로 기록한다.
        if (outerName != null && outerName.equals(internalName)) {
          builder.addNestedType(qnameFromInternal(inner));
        }
        return;
      }
      if (outerName != null) {
        // 이 클래스 자신이 멤버 클래스: 바깥 클래스와 static/inner 여부를 기록한다.
        builder.outer(qnameFromInternal(outerName));
        // Interface, enum, record and annotation members are implicitly static, so they count as
        // static nested even when this entry's ACC_STATIC bit is clear.
        boolean staticNested =
            (access & Opcodes.ACC_STATIC) != 0
                || isInterface
                || kind == TypeKind.ENUM
                || kind == TypeKind.RECORD
                || kind == TypeKind.ANNOTATION;
        builder.nesting(staticNested ? NestingKind.STATIC_NESTED : NestingKind.INNER);
      } else {
        // 바깥 이름이 없으면 지역·익명 클래스: binary name 의 `$` 분해로 바깥을 추정한다.
        // 익명 클래스는 단순 이름이 없다.
        QualifiedName outer = outerFromBinary(name);
        if (outer != null) {
          builder.outer(outer);
          builder.nesting(innerSimple == null ? NestingKind.ANONYMOUS : NestingKind.LOCAL);
        }
      }
    }

    @Override
    public FieldVisitor visitField(
        int access, String fieldName, String descriptor, String signature, Object value) {
      Modifiers mods = modifiers(access, false);
      Optional<ConstantValue> cv = Optional.empty();
      Optional<ValueProvenance> prov = Optional.empty();
      // Only static final fields carrying a value get a constant. Types that constantFrom does not
      // handle leave both optionals empty, so a value and its provenance are always present
      // together.
      if (value != null && mods.isStaticFinal()) {
        ConstantValue c = constantFrom(descriptor, value);
        if (c != null) {
          cv = Optional.of(c);
          prov = Optional.of(ValueProvenance.BYTECODE_CONSTANT_VALUE);
        }
      }
      builder.addField(
          new FieldModel(
              fieldName,
              typeRef(Type.getType(descriptor)),
              mods,
              Optional.empty(),
              cv,
              prov,
              List.of(),
              new SourceLocation(internalName, 0, 0, Origin.BYTECODE)));
      // Returning null tells ASM to skip this field's contents.
      return null; // 필드 애노테이션은 읽지 않는다
    }

    @Override
    public MethodVisitor visitMethod(
        int access, String methodName, String descriptor, String signature, String[] exceptions) {
      // Constructors and static initialisers are recorded as methods too, and each still takes a
      // declIndex.
      MethodKind mk =
          switch (methodName) {
            case "<init>" -> MethodKind.CONSTRUCTOR;
            case "<clinit>" -> MethodKind.STATIC_INIT;
            default -> MethodKind.METHOD;
          };
      Type mt = Type.getMethodType(descriptor);
      TypeRef ret =
          (mk == MethodKind.CONSTRUCTOR)
              ? new PrimitiveTypeRef(PrimitiveKind.VOID)
              : typeRef(mt.getReturnType());
      // hasBody is derived from the flags alone (neither abstract nor native), since code is
      // skipped; the post-increment gives the first method index 0.
      MethodModel.Builder mb =
          MethodModel.builder()
              .ref(new MethodRef(name, methodName, descriptor, declIndex++))
              .kind(mk)
              .modifiers(modifiers(access, false))
              .returnType(ret)
              .hasBody((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0)
              .synthetic((access & Opcodes.ACC_SYNTHETIC) != 0)
              .bridge((access & Opcodes.ACC_BRIDGE) != 0)
              .location(new SourceLocation(internalName, 0, 0, Origin.BYTECODE))
              // 재정의 관계는 시그니처만으로 판정 불가 → UNKNOWN.
              .overridesSupertype(Tri.UNKNOWN);
      Type[] args = mt.getArgumentTypes();
      for (int i = 0; i < args.length; i++) {
        // Only the last parameter can be varargs, and only when it is an array and the method has
        // ACC_VARARGS; (String, int[]) with the flag yields false, then true.
        boolean varargs =
            (access & Opcodes.ACC_VARARGS) != 0
                && i == args.length - 1
                && args[i].getSort() == Type.ARRAY;
        mb.addParameter(
            new ParameterModel(i, "arg" + i, true, typeRef(args[i]), varargs, List.of()));
      }
      if (exceptions != null) {
        for (String ex : exceptions) {
          mb.addThrown(classRef(ex));
        }
      }
      builder.addMethod(mb.build());
      return null; // 본문 skip
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
      // Only the annotation type is kept, with no element values, because returning null skips its
      // contents; visible and invisible annotations are both added.
      builder.addAnnotation(new AnnotationUse(typeRef(Type.getType(descriptor)), Map.of()));
      return null;
    }

    TypeModel build() {
      return builder.build();
    }

    /**
     * The annotation flag is tested before the interface flag because annotation types also carry
     * ACC_INTERFACE.
     */
    private static TypeKind typeKind(int access) {
      if ((access & Opcodes.ACC_ANNOTATION) != 0) return TypeKind.ANNOTATION;
      if ((access & Opcodes.ACC_INTERFACE) != 0) return TypeKind.INTERFACE;
      if ((access & Opcodes.ACC_ENUM) != 0) return TypeKind.ENUM;
      if ((access & Opcodes.ACC_RECORD) != 0) return TypeKind.RECORD;
      return TypeKind.CLASS;
    }
  }

  // ──────────────────────────── ASM ↔ 도메인 변환 ────────────────────────────

  private static ClassTypeRef classRef(String internalName) {
    // The source-style name comes from the same qname, so nested names lose their $ separators
    // there.
    QualifiedName q = qnameFromInternal(internalName);
    return new ClassTypeRef(q, List.of(), q.sourceName(), Origin.BYTECODE);
  }

  private static TypeRef typeRef(Type t) {
    // The default branch covers object types; getClassName gives a dotted binary name that still
    // holds $, which qnameFromBinary then splits.
    return switch (t.getSort()) {
      case Type.VOID -> new PrimitiveTypeRef(PrimitiveKind.VOID);
      case Type.BOOLEAN -> new PrimitiveTypeRef(PrimitiveKind.BOOLEAN);
      case Type.CHAR -> new PrimitiveTypeRef(PrimitiveKind.CHAR);
      case Type.BYTE -> new PrimitiveTypeRef(PrimitiveKind.BYTE);
      case Type.SHORT -> new PrimitiveTypeRef(PrimitiveKind.SHORT);
      case Type.INT -> new PrimitiveTypeRef(PrimitiveKind.INT);
      case Type.FLOAT -> new PrimitiveTypeRef(PrimitiveKind.FLOAT);
      case Type.LONG -> new PrimitiveTypeRef(PrimitiveKind.LONG);
      case Type.DOUBLE -> new PrimitiveTypeRef(PrimitiveKind.DOUBLE);
      case Type.ARRAY -> arrayRef(t);
      default -> {
        QualifiedName q = qnameFromBinary(t.getClassName());
        yield new ClassTypeRef(q, List.of(), q.sourceName(), Origin.BYTECODE);
      }
    };
  }

  /**
   * For [[Ljava/lang/String; dims is 2: the loop wraps the String ref as java.lang.String[], then
   * as java.lang.String[][], innermost first. An ARRAY sort always has at least one dimension, so
   * the cast holds.
   */
  private static ArrayTypeRef arrayRef(Type arrayType) {
    Type element = arrayType.getElementType();
    int dims = arrayType.getDimensions();
    TypeRef ref = typeRef(element);
    String written = element.getClassName(); // e.g. java.lang.String
    StringBuilder w = new StringBuilder(written);
    for (int i = 0; i < dims; i++) {
      w.append("[]");
      ref = new ArrayTypeRef(ref, w.toString());
    }
    return (ArrayTypeRef) ref;
  }

  /** internal name(`pkg/sub/Outer$Inner` 또는 `pkg/Top`) → 중첩을 simple 명부로 푼 qname. */
  private static QualifiedName qnameFromInternal(String internal) {
    // pkg/sub/Outer$Inner becomes pkg.sub.Outer$Inner, then package pkg.sub with simple names
    // [Outer, Inner].
    return qnameFromBinary(internal.replace('/', '.'));
  }

  /** binary 점-이름 → qname. `$` 분해는 형식 분해뿐 — 의미 추정은 하지 않는다. */
  private static QualifiedName qnameFromBinary(String binary) {
    int lastDot = binary.lastIndexOf('.');
    String pkg = lastDot < 0 ? "" : binary.substring(0, lastDot);
    String classPart = lastDot < 0 ? binary : binary.substring(lastDot + 1);
    List<String> simples = new ArrayList<>();
    // Splitting with limit -1 keeps trailing empty pieces, and every empty piece is then dropped,
    // so A$$B gives [A, B].
    for (String s : classPart.split("\\$", -1)) {
      if (!s.isEmpty()) simples.add(s);
    }
    // A class part made only of $ leaves no pieces, so the raw part is kept as the one simple
    // name.
    if (simples.isEmpty()) simples.add(classPart);
    return new QualifiedName(pkg, simples);
  }

  /** inner class attribute에 바깥 이름이 없을 때의 형식 분해 — name이 중첩이면 바로 outer를, 최상위면 null. */
  private static QualifiedName outerFromBinary(QualifiedName q) {
    // Drops only the last simple name; [Outer, Inner, Deep] gives [Outer, Inner].
    if (q.simpleNames().size() <= 1) return null;
    List<String> outer = new ArrayList<>(q.simpleNames().subList(0, q.simpleNames().size() - 1));
    return new QualifiedName(q.packageName(), outer);
  }

  /**
   * One visibility is chosen, testing public, protected and private in that order, with no flag
   * meaning package access. The same masks serve classes, fields and methods, and isInterface is
   * true only when called from visit.
   */
  private static Modifiers modifiers(int access, boolean isInterface) {
    Visibility vis;
    if ((access & Opcodes.ACC_PUBLIC) != 0) vis = Visibility.PUBLIC;
    else if ((access & Opcodes.ACC_PROTECTED) != 0) vis = Visibility.PROTECTED;
    else if ((access & Opcodes.ACC_PRIVATE) != 0) vis = Visibility.PRIVATE;
    else vis = Visibility.PACKAGE;
    // 인터페이스 타입은 추상으로 본다.
    boolean isAbstract = (access & Opcodes.ACC_ABSTRACT) != 0 || isInterface;
    return new Modifiers(
        vis,
        (access & Opcodes.ACC_STATIC) != 0,
        (access & Opcodes.ACC_FINAL) != 0,
        isAbstract,
        (access & Opcodes.ACC_NATIVE) != 0,
        (access & Opcodes.ACC_SYNCHRONIZED) != 0,
        (access & Opcodes.ACC_STRICT) != 0,
        false);
  }

  /** ConstantValue 어트리뷰트 값 → {@link ConstantValue}. 지원 밖 타입은 null(고정값 없음으로 처리). */
  private static ConstantValue constantFrom(String descriptor, Object value) {
    // ASM delivers boolean, char, byte and short constants as Integer, so those cases unbox and
    // narrow; a Z value of 1 becomes BooleanConst(true).
    return switch (descriptor) {
      case "Z" -> new ConstantValue.BooleanConst(((Integer) value) != 0);
      case "C" -> new ConstantValue.CharConst((char) ((Integer) value).intValue());
      case "B", "S", "I" -> new ConstantValue.IntConst((Integer) value);
      case "J" -> new ConstantValue.LongConst((Long) value);
      case "F" -> new ConstantValue.FloatConst((Float) value);
      case "D" -> new ConstantValue.DoubleConst((Double) value);
      case "Ljava/lang/String;" -> new ConstantValue.StringConst((String) value);
      default -> null;
    };
  }
}
