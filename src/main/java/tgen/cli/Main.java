/*
 * Entry point that gates on the JDK version before touching the main program. It reads the
 * specification version itself, exits with 9 when a positive version below 17 is found, then loads
 * RealMain by name and calls its static main. Lookup failures exit with 9, and failures during the
 * call exit with 1.
 */
package tgen.cli;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 최소 엔트리포인트. JDK 버전 게이트를 통과한 뒤에만 {@code tgen.cli.RealMain}을
 * 리플렉션으로 로드해 {@code main(String[])}을 호출한다.
 */
public final class Main {

    /**
     * The class is named by string, so Main loads and runs its gate without RealMain being linked
     * in.
     */
    private static final String REAL_MAIN_CLASS = "tgen.cli.RealMain";
    private static final String REAL_MAIN_METHOD = "main";
    /** JDK 게이트 최소 버전. */
    private static final int MIN_JDK_MAJOR = 17;
    /** 환경 사전 조건 실패 종료 코드. */
    private static final int EXIT_ENVIRONMENT = 9;

    /**
     * Only static members are used, so no instance is needed.
     */
    private Main() {
    }

    /**
     * 진입점. JDK 주 버전이 감지되었고 최소 버전 미만이면 종료 코드 9로 끝낸다.
     * RealMain 을 찾지 못하면 종료 코드 9, 호출 중 오류는 종료 코드 1로 끝낸다.
     */
    public static void main(String[] args) {
        // 감지 불가(-1)이면 게이트를 통과시킨다.
        int major = runtimeMajorVersion();
        // Requiring major > 0 lets an undetected version (-1) through; e.g. "1.8" gives 8 and
        // exits 9, while "17" continues.
        if (major > 0 && major < MIN_JDK_MAJOR) {
            System.err.println("JDK " + MIN_JDK_MAJOR + " 이상이 필요하다(현재 감지: " + major
                    + "). JDK " + MIN_JDK_MAJOR + " 이상을 설치해 실행하십시오.");
            System.exit(EXIT_ENVIRONMENT);
            return;
        }
        Method realMain;
        try {
            Class<?> real = Class.forName(REAL_MAIN_CLASS);
            // getMethod finds only public methods, so RealMain.main must be public.
            realMain = real.getMethod(REAL_MAIN_METHOD, String[].class);
        } catch (ClassNotFoundException e) {
            System.err.println("진입점 " + REAL_MAIN_CLASS + " 을(를) 찾을 수 없다 — 본체가 아직 구성되지 않았거나 jar 구성이 잘못되었다. 종료 코드 9.");
            System.exit(EXIT_ENVIRONMENT);
            // Together with the other returns after System.exit, this keeps realMain definitely
            // assigned at the call, as Java requires.
            return;
        } catch (NoSuchMethodException e) {
            System.err.println("진입점 " + REAL_MAIN_CLASS + " 에 main(String[]) 이(가) 없다 — jar 구성 오류. 종료 코드 9.");
            System.exit(EXIT_ENVIRONMENT);
            return;
        }
        // The array is cast to Object so it is passed as one argument rather than spread as
        // varargs.
        try {
            // 정적 main(String[]) 호출.
            realMain.invoke(null, (Object) args);
        } catch (IllegalAccessException e) {
            System.err.println("진입점 호출이 거부되었다: " + e);
            System.exit(1);
        } catch (InvocationTargetException e) {
            // 원인 예외를 출력하고 스택을 남긴 뒤 종료 코드 1로 끝낸다.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Unwrapping shows the exception thrown inside RealMain instead of the reflective
            // wrapper.
            System.err.println("실행 중 오류: " + cause);
            cause.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * {@code java.specification.version}에서 런타임 JDK 주 버전을 읽는다
     * (예: {@code "17"→17}, {@code "1.8"→8}). 값이 없거나 파싱 불가면 {@code -1}.
     */
    private static int runtimeMajorVersion() {
        String spec = System.getProperty("java.specification.version");
        if (spec == null || spec.isEmpty()) {
            return -1;
        }
        try {
            if (spec.startsWith("1.")) {
                // A value such as "1.8.0" fails parsing here and gives -1, which then passes the
                // gate.
                return Integer.parseInt(spec.substring(2));  // "1.8" → 8
            }
            // e.g. "17.0.1" is cut at the first dot to "17".
            int dot = spec.indexOf('.');
            String head = dot >= 0 ? spec.substring(0, dot) : spec;
            return Integer.parseInt(head);                    // "17" → 17
        } catch (NumberFormatException e) {
            // Unparseable text gives -1, which the gate in main lets through.
            return -1;
        }
    }
}
