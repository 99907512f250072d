/*
 * Entry point that gates on the JDK version before touching the main program. It asks
 * RuntimeGuard about the specification version, exits with 9 below 17, then loads
 * RealMain by name and calls its static main. Lookup failures exit with 9, and failures during the
 * call exit with 1.
 */
package tgen.cli;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tgen.bootstrap.RuntimeGuard;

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
        // 감지 불가(-1, UNKNOWN)이면 게이트를 통과시킨다. 판정은 RuntimeGuard 가 한다.
        int major = RuntimeGuard.parseMajor(System.getProperty("java.specification.version"));
        // e.g. "1.8" gives 8 and exits 9, while "17" continues.
        if (RuntimeGuard.decide(major) == RuntimeGuard.Decision.BELOW_MINIMUM) {
            System.err.println(RuntimeGuard.belowMinimumMessage(major));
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
}
