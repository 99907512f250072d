/*
 * Resolves a configured transport key to one of three built-in WebTransport implementations by
 * comparing the key with each implementation's id(), after rewriting "auto" to "urlconnection".
 * Apache HttpClient keys are recognized only through isApache and never resolve to an
 * implementation.
 */
package tgen.algo.web;

import java.util.List;
import java.util.Optional;

/**
 * 전송 어댑터 해석 — 설정의 전송 키를 구현체로 결정한다.
 */
public final class WebTransports {

  /** 이 빌드가 실제로 합성할 수 있는 전송. */
  private static final List<WebTransport> IMPLEMENTED =
      List.of(new UrlConnectionTransport(), new SocketTransport(), new JdkHttpClientTransport());

  /** Apache HttpClient 계열 전송 키(구현체 없음). */
  private static final List<String> APACHE =
      List.of("apache-httpclient3", "apache-httpclient4", "apache-httpclient5");

  private WebTransports() {
    throw new AssertionError("유틸 클래스 — 인스턴스화 금지");
  }

  /** 합성 가능(구현된) 전송 목록. */
  public static List<WebTransport> implemented() {
    return IMPLEMENTED;
  }

  /**
   * 설정 전송 키를 구현체로 해석한다. {@code "auto"} 는 {@code "urlconnection"} 으로 본다.
   *
   * @return 해당 키의 구현. 구현되지 않은 키이거나 알 수 없는 값이면 {@code empty}
   */
  public static Optional<WebTransport> resolve(String transportKey) {
    if (transportKey == null || transportKey.isEmpty()) {
      throw new IllegalArgumentException("transportKey 는 null·빈 문자열일 수 없다");
    }
    // For example, "auto" becomes "urlconnection" and is compared with each entry's id(). An
    // unknown key or an Apache key falls through the loop to Optional.empty().
    String key = "auto".equals(transportKey) ? "urlconnection" : transportKey;
    for (WebTransport t : IMPLEMENTED) {
      if (t.id().equals(key)) return Optional.of(t);
    }
    return Optional.empty();
  }

  /** 전송 키가 Apache HttpClient 계열이면 {@code true}. */
  public static boolean isApache(String transportKey) {
    return APACHE.contains(transportKey);
  }
}
