/*
 * Counts branch constructs in a method body's raw text in one character-by-character pass, without
 * a syntax tree. count makes two Counts, one for code directly in the method and one for code
 * inside lambda block bodies or anonymous class bodies, and scan picks which to bump by whether a
 * nested region is open. Comments and string or char literals are skipped, keywords match only as
 * whole words, and &&, ||, ? and braces are read from characters. Only positive counts reach the
 * result maps.
 */
package tgen.infra.source;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;

import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.RawConstructCount;

/**
 * 메서드 본문 원문을 한 번 훑어 분기 구문 수를 종류별로 세는 {@link RawConstructCount} 계산기.
 *
 * <p>람다 본문(-> 뒤의 블록)과 무명 클래스 본문(new ...(...) 뒤의 블록) 안의 구문은 nested,
 * 나머지는 direct 로 센다. 주석과 문자열·문자 리터럴은 건너뛰고, 키워드는 단어 단위로 센다.
 */
public final class RawConstructCountCounter {

    /**
     * {@code owner} 의 본문 원문 {@code bodySource} 에서 분기 구문 수를 세어 {@link RawConstructCount} 를 만든다.
     *
     * @param owner 분기 소유자
     * @param bodySource 메서드 본문 원문(null 이 아님)
     * @return 카운트 결과
     */
    public RawConstructCount count(BranchOwner owner, String bodySource) {
        if (owner == null) {
            throw new IllegalArgumentException("owner 는 null 일 수 없다");
        }
        if (bodySource == null) {
            throw new IllegalArgumentException("bodySource 는 null 일 수 없다");
        }
        // Fresh counters on every call, so the counter object keeps no state between calls.
        Counts direct = new Counts();
        Counts nested = new Counts();
        scan(bodySource, direct, nested);
        return new RawConstructCount(owner, direct.toMap(), nested.toMap());
    }

    /** 구문 종류별 카운트. */
    private static final class Counts {
        /**
         * Plain counters, one per ConstructKind, bumped directly by scan.
         */
        int ifC;
        int switchC;
        int caseC;
        int ternary;
        int loop;
        int tryCatch;
        int shortCircuit;
        int assertC;

        /** 0 보다 큰 카운트만 담는다. */
        Map<ConstructKind, Integer> toMap() {
            // EnumMap keeps keys in ConstructKind order; kinds with a zero count are left out, so
            // an empty body gives two empty maps.
            Map<ConstructKind, Integer> m = new EnumMap<>(ConstructKind.class);
            put(m, ConstructKind.IF, ifC);
            put(m, ConstructKind.SWITCH, switchC);
            put(m, ConstructKind.CASE_LABEL, caseC);
            put(m, ConstructKind.TERNARY, ternary);
            put(m, ConstructKind.LOOP, loop);
            put(m, ConstructKind.TRY_CATCH, tryCatch);
            put(m, ConstructKind.SHORT_CIRCUIT, shortCircuit);
            put(m, ConstructKind.ASSERT, assertC);
            return m;
        }

        private static void put(Map<ConstructKind, Integer> m, ConstructKind k, int v) {
            if (v > 0) {
                m.put(k, v);
            }
        }
    }

    /** The first non-whitespace char at or after {@code k}, or '\0' at the end of the text. */
    private static char nextNonSpace(String s, int k) {
        while (k < s.length() && Character.isWhitespace(s.charAt(k))) {
            k++;
        }
        return k < s.length() ? s.charAt(k) : '\0';
    }

    /**
     * 원문을 한 번 훑어 direct/nested 카운트를 채운다.
     */
    private void scan(String s, Counts direct, Counts nested) {
        int n = s.length();
        // 람다/무명 클래스 본문이 시작된 중괄호 깊이들(비어 있으면 direct)
        Deque<Integer> nestedStarts = new ArrayDeque<>();
        int braceDepth = 0;             // 전체 {} 깊이
        boolean pendingLambdaBlock = false; // -> 뒤 첫 { 는 람다 본문
        boolean sawNew = false;         // new 를 본 뒤 아직 { 를 만나지 않았다
        char prevSig = '\0';            // 공백이 아닌 직전 문자

        int i = 0;
        while (i < n) {
            char c = s.charAt(i);

            // 주석 건너뛰기
            if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
                // Stops at the newline without consuming it, which is then skipped as whitespace;
                // comments never update prevSig.
                while (i < n && s.charAt(i) != '\n') {
                    i++;
                }
                continue;
            }
            if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                // For an unterminated block comment the loop stops one char short and the +2 moves
                // i past n, which ends the scan.
                i += 2;
                while (i + 1 < n && !(s.charAt(i) == '*' && s.charAt(i + 1) == '/')) {
                    i++;
                }
                i += 2;
                continue;
            }
            // 문자열·문자 리터럴 건너뛰기
            if (c == '"' || c == '\'') {
                char q = c;
                i++;
                while (i < n) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        // The escaped char is skipped too, so \" inside a string does not close
                        // it; an unclosed literal uses up the rest of the body.
                        i += 2;
                        continue;
                    }
                    if (d == q) {
                        i++;
                        break;
                    }
                    i++;
                }
                // prevSig becomes the quote char, so a ? right after a literal still counts as a
                // ternary.
                prevSig = q;
                continue;
            }

            // Words are read whole, so names such as iff or forEach never count as if or for.
            if (Character.isJavaIdentifierStart(c)) {
                int j = i + 1;
                while (j < n && Character.isJavaIdentifierPart(s.charAt(j))) {
                    j++;
                }
                String word = s.substring(i, j);
                boolean inNested = !nestedStarts.isEmpty();
                Counts tgt = inNested ? nested : direct;
                switch (word) {
                    case "if" -> tgt.ifC++;
                    case "switch" -> tgt.switchC++;
                    case "case" -> tgt.caseC++;
                    case "for", "while" -> tgt.loop++;   // do-while 은 while 로 센다
                    // Each catch clause counts once, so a try with two catch clauses adds 2, and a
                    // try with only finally adds nothing.
                    case "catch" -> tgt.tryCatch++;
                    case "assert" -> tgt.assertC++;
                    // new only sets sawNew; the next { decides whether it opens an anonymous class
                    // body.
                    case "new" -> sawNew = true;
                    default -> { }
                }
                // Later checks see the word's last char; an identifier char is never ) or <, so it
                // blocks both the anonymous-class and the wildcard test.
                prevSig = word.charAt(word.length() - 1);
                i = j;
                continue;
            }

            // -> : 다음 { 를 람다 본문으로 본다
            if (c == '-' && i + 1 < n && s.charAt(i + 1) == '>') {
                // The flag is cleared at the next { whether or not that brace opens a nested
                // region.
                pendingLambdaBlock = nextNonSpace(s, i + 2) == '{';
                i += 2;
                prevSig = '>';
                continue;
            }
            // && ||
            if (c == '&' && i + 1 < n && s.charAt(i + 1) == '&') {
                (nestedStarts.isEmpty() ? direct : nested).shortCircuit++;
                i += 2;
                prevSig = '&';
                continue;
            }
            if (c == '|' && i + 1 < n && s.charAt(i + 1) == '|') {
                (nestedStarts.isEmpty() ? direct : nested).shortCircuit++;
                i += 2;
                prevSig = '|';
                continue;
            }
            // ? : 와일드카드(<? 또는 ?>)가 아니면 삼항으로 센다
            if (c == '?') {
                // Looks past whitespace to the next char: List<? extends T> (prevSig <), Map<K,
                // ? extends V> (prevSig ,) and Map<K, ?> (next >) are wildcards and skipped, while
                // a ? b : c counts one ternary.
                char next = nextNonSpace(s, i + 1);
                if (next != '>' && prevSig != '<' && prevSig != ',') {
                    (nestedStarts.isEmpty() ? direct : nested).ternary++;
                }
                i++;
                prevSig = '?';
                continue;
            }
            if (c == '{') {
                braceDepth++;
                // Example: new Runnable() { has sawNew set and prevSig ), so the brace opens a
                // nested region; new int[] { 1, 2 } has prevSig ] and stays direct.
                boolean anon = sawNew && prevSig == ')';     // new F(...) { 무명 클래스
                if (pendingLambdaBlock || anon) {
                    // The depth after the increment is pushed, so only the } seen at that same
                    // depth closes the region.
                    nestedStarts.push(braceDepth);
                }
                // Both flags reset at every {, so each new or -> affects at most the next brace.
                pendingLambdaBlock = false;
                sawNew = false;
                i++;
                prevSig = '{';
                continue;
            }
            if (c == '}') {
                // Only the brace that closes a nested region pops; braces of blocks inside a
                // lambda leave the stack alone, so their constructs still count as nested.
                if (!nestedStarts.isEmpty() && nestedStarts.peek() == braceDepth) {
                    nestedStarts.pop();
                }
                braceDepth--;
                i++;
                prevSig = '}';
                continue;
            }
            // Whitespace never updates prevSig, so new Foo() followed by spaces or a newline
            // before { still sees ).
            if (!Character.isWhitespace(c)) {
                prevSig = c;
            }
            if (c == ';') {
                sawNew = false;
            }
            i++;
        }
    }
}
