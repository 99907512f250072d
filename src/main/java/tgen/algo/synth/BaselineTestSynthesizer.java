package tgen.algo.synth;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.ValueOrigin;
import tgen.domain.plan.ValueSpec;

/**
 * 기본값 베이스라인 {@link TestSynthesizer}. 브랜치 제약은 소비하지 않고, 메서드별로 한 케이스를
 * 만들어 기본값 인자로 채운다.
 *
 * <p>명명: {@link NamingStrategy} 가 테스트 클래스/메서드명을 결정한다.
 * 값: 인자와 수신자 생성자 인자는 타입별 기본값 — 기본자료형 0/false/'\0', String → ""
 * ({@link tgen.domain.plan.ValueSpec.DefaultValue}), 그 외 참조형 → null
 * ({@link tgen.domain.plan.ValueSpec.NullValue}).
 *
 * <p>정적 메서드는 수신자 없이, 인스턴스 메서드는 인스턴스 생성이 가능하면 기본값 생성자 인자로 만든
 * 수신자로 호출한다. 생성이 불가하면 자리표시 케이스({@code placeholder=true})가 된다.
 */
public final class BaselineTestSynthesizer implements TestSynthesizer {

  private static final QualifiedName STRING_QN = new QualifiedName("java.lang", List.of("String"));

  private final NamingStrategy naming = new NamingStrategy();

  @Override
  public SynthesizedUnit synthesize(SynthesisInput input) {
    if (input == null) {
      throw new IllegalArgumentException("input 은 null 일 수 없다");
    }
    QualifiedName target = input.target();
    QualifiedName testClass = naming.testClassName(target);
    TypeRef targetType = classRef(target);

    List<SynthesizedCase> cases = new ArrayList<>();
    Set<String> usedNames = new LinkedHashSet<>();

    for (MethodFact m : input.methods()) {
      String name = naming.testMethodName(m.simpleName(), usedNames);
      List<ArgumentSpec> args = defaultArguments(m.parameterTypes());
      if (m.isStatic()) {
        cases.add(new SynthesizedCase(name, m.ref(), targetType, true,
            Optional.empty(), args, false,
            "기본값 베이스라인(정적): " + target.sourceName() + "#" + m.simpleName()
                + " — 인자는 타입별 기본값(§8). 분기·실값은 I-7."));
      } else if (input.instantiation().canInstantiate()) {
        InstantiationSpec receiver = receiverSpec(input.instantiation(), targetType);
        cases.add(new SynthesizedCase(name, m.ref(), targetType, false, Optional.of(receiver),
            args, false,
            "기본값 베이스라인: " + target.sourceName() + "#" + m.simpleName()
                + " — 인스턴스 생성 후 호출, 비-null 단언. 인자는 타입별 기본값(§8). 분기·실값은 I-7."));
      } else {
        String why = input.instantiation().whyNotInstantiable()
            .map(Diagnostic::message).orElse("접근 가능한 생성자 없음");
        cases.add(new SynthesizedCase(name, m.ref(), targetType, false, Optional.empty(), args, true,
            "자리표시(인스턴스 생성 불가): " + target.sourceName() + "#" + m.simpleName()
                + " — " + why + ". 대체 생성 전략은 I-7."));
      }
    }

    if (cases.isEmpty()) {
      // 메서드가 없는 대상: 타입 존재만 확인하는 자리표시 케이스 하나를 둔다.
      MethodRef none = new MethodRef(target, "<type>", "()V", 0);
      cases.add(new SynthesizedCase("testTypePresent", none, targetType, false,
          Optional.empty(), List.of(), true,
          "대상 메서드가 없다 — 타입 존재만 확인하는 베이스라인(자리표시)."));
    }

    return new SynthesizedUnit(target, testClass, cases,
        input.harnessName(), input.junitMajor(), input.targetJdkFeature());
  }

  /** 수신자 생성 계획: 생성자 인자는 타입별 기본값인 {@link InstantiationSpec}. */
  private InstantiationSpec receiverSpec(InstantiationFact fact, TypeRef targetType) {
    List<ValueSpec> ctorArgs = new ArrayList<>();
    for (TypeRef pt : fact.constructorParameterTypes()) ctorArgs.add(defaultValue(pt));
    return new InstantiationSpec(targetType, fact.kind(), ctorArgs, Optional.empty(),
        Optional.empty(), Optional.empty());
  }

  /** 파라미터 타입별 기본 인자. */
  private List<ArgumentSpec> defaultArguments(List<TypeRef> parameterTypes) {
    List<ArgumentSpec> args = new ArrayList<>();
    for (int i = 0; i < parameterTypes.size(); i++) {
      TypeRef pt = parameterTypes.get(i);
      args.add(new ArgumentSpec(i, "arg" + i, pt, defaultValue(pt),
          List.of(), List.of(), ValueOrigin.DEFAULT));
    }
    return args;
  }

  /** 타입별 기본값. 프리미티브 → 0/false, String → "", 그 외 참조형 → null. */
  private ValueSpec defaultValue(TypeRef type) {
    if (type instanceof PrimitiveTypeRef p) {
      return new ValueSpec.DefaultValue(type, zeroConstant(p));
    }
    if (type instanceof ClassTypeRef c && c.name().equals(STRING_QN)) {
      return new ValueSpec.DefaultValue(type, new ConstantValue.StringConst(""));
    }
    // 참조형 → Java null 기본값. 분기가 요구한 null 이 아니므로 intentional=false.
    Diagnostic why = new Diagnostic(Severity.INFO, ReasonCodes.SYN_ARGUMENT_NULL,
        "참조형 기본값 null(§8). 실제 인스턴스화는 I-7 에서 정교화한다: " + type.asWritten(),
        null, type.asWritten(), List.of());
    return new ValueSpec.NullValue(type, why, false);
  }

  private static ConstantValue zeroConstant(PrimitiveTypeRef p) {
    return switch (p.kind()) {
      case BOOLEAN -> new ConstantValue.BooleanConst(false);
      case BYTE, SHORT, INT -> new ConstantValue.IntConst(0);
      case LONG -> new ConstantValue.LongConst(0L);
      case CHAR -> new ConstantValue.CharConst('\u0000');
      case FLOAT -> new ConstantValue.FloatConst(0.0f);
      case DOUBLE -> new ConstantValue.DoubleConst(0.0d);
      case VOID -> throw new IllegalArgumentException("void 는 파라미터 타입이 될 수 없다");
    };
  }

  private static TypeRef classRef(QualifiedName name) {
    return new ClassTypeRef(name, List.of(), name.sourceName(), Origin.SOURCE);
  }
}
