package tgen.algo.web;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JdkLevel;
import tgen.domain.output.Expr;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.Stmt;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.HttpRequestSpec;
import tgen.domain.web.WebRuntimeSettings;

/**
 * 합성된 테스트가 HTTP 요청을 실제로 송신하도록 만드는 <b>전송 어댑터</b> 계약.
 *
 * <p>각 {@link HttpRequestSpec} 에 대해 테스트 메서드 본문에 들어갈 전송 문장
 * ({@link #sendStatements(HttpRequestSpec, WebRuntimeSettings, Optional)})과, 그 본문이 쓰는 헬퍼 메서드
 * ({@link #helperMethods(WebRuntimeSettings)})를 산출한다.
 */
public interface WebTransport {

  /** 전송 식별자 — 설정의 전송 키와 같은 값. */
  String id();

  /** 생성된 본문이 컴파일되는 데 필요한 최소 JDK 레벨. */
  JdkLevel minimumTargetJdk();

  /** 본문/헬퍼가 참조하는 클래스들의 이름. */
  List<QualifiedName> requiredClasses();

  /** 이 전송이 해당 요청 메서드를 낼 수 있으면 {@code true}. */
  boolean supportsMethod(HttpMethod method);

  /** 이 전송이 https 송신을 낼 수 있으면 {@code true}. */
  boolean allowsHttps();

  /** 테스트 메서드 본문의 전송 문장들 — {@code cookie} 식이 있으면 그 값을 {@code Cookie} 헤더로 싣는다. */
  List<Stmt> sendStatements(HttpRequestSpec spec, WebRuntimeSettings settings, Optional<Expr> cookie);

  /** 본문이 쓰는 헬퍼 메서드 묶음. */
  List<MethodDecl> helperMethods(WebRuntimeSettings settings);
}
