/*
 * Decodes the whole byte array as UTF-8 and scans the text with plain index searches, without an
 * XML parser, to find the local name of the first element and the PUBLIC and SYSTEM literals of
 * the first <!DOCTYPE. probe runs the three scans independently over the same text. It returns an
 * empty Optional whenever no element name is found, even if a doctype was found. Otherwise it puts
 * all three results into one XmlProbe.
 */
package tgen.infra.xml;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import tgen.spi.XmlProbe;

/**
 * XML 본문에서 doctype 의 공개/체계 식별자와 <b>루트 요소 이름</b>을 찾아낸다.
 * 가벼운 문자열 스캔만 하며 enum 매칭은 하지 않는다.
 *
 * <p>정적 유틸. 입력 byte[] 는 읽기만 하며, 파싱 결과가 아닌 파생 식별자를 반환한다. 공개 식별자(PUBLIC)·
 * 체계 식별자(SYSTEM)가 없으면 해당 식별자는 {@link Optional#empty()} 이다.
 */
public final class XmlProbing {

    /**
     * Throwing here makes even reflective instantiation fail.
     */
    private XmlProbing() {
        throw new AssertionError("유틸 클래스 — 인스턴스화 금지");
    }

    /**
     * 본문에서 루트 요소 이름·공개/체계 식별자를 판정한다. 루트 요소가 없으면(빈 문서·prolog/주석만)
     * 빈 {@link Optional} 이다.
     *
     * @throws IllegalArgumentException content 가 null 이면
     */
    public static Optional<XmlProbe> probe(final byte[] content) {
        if (content == null) {
            throw new IllegalArgumentException("content 는 null 일 수 없다");
        }
        // Bytes that are not valid UTF-8 become replacement characters, so decoding never throws.
        final String head = new String(content, StandardCharsets.UTF_8);
        final String stripped = RawTagScanner.stripNonMarkup(prefixBeforeRoot(head));
        final Optional<String> pub = publicId(head);
        final Optional<String> sys = systemId(head);
        final String root = firstElementName(stripped.isEmpty() ? head : head);
        if (root.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new XmlProbe(root, pub, sys));
    }

    /** 본문 앞 4096 자까지만 잘라 낸다. */
    private static String prefixBeforeRoot(final String head) {
        // Counts chars, not bytes: a 5000-char text becomes its first 4096 chars, and shorter text
        // is returned as is.
        return head.length() > 4096 ? head.substring(0, 4096) : head;
    }

    /**
     * prolog·주석·선언 이후 첫 요소의 local 이름. prolog(`&lt;?...?&gt;`)·주석을 건너뛰며 토크나이즈한다.
     * doctype `&lt;!DOCTYPE ...&gt;` 는 요소가 아니므로 건너뛰되, 내부 서브셋 안의 `&gt;` 를
     * 오인하지 않도록 닫는 대괄호 이후의 `&gt;` 까지 건너뛴다.
     */
    private static String firstElementName(final String xml) {
        int i = 0;
        final int n = xml.length();
        while (i < n) {
            final int lt = xml.indexOf('<', i);
            if (lt < 0) {
                return "";
            }
            // Covers the XML declaration and processing instructions; an unterminated one sets i
            // to n, so the method returns "".
            if (xml.startsWith("<?", lt)) {
                final int e = xml.indexOf("?>", lt + 2);
                i = e < 0 ? n : e + 2;
                continue;
            }
            if (xml.startsWith("<!--", lt)) {
                final int e = xml.indexOf("-->", lt + 4);
                i = e < 0 ? n : e + 3;
                continue;
            }
            // This must come after the comment check, or a comment would be skipped only up to its
            // first '>'.
            if (xml.startsWith("<!", lt)) {
                // doctype 혹은 기타 선언 — 닫는 '>' 를 찾되 내부 서브셋 ']' 까지 건너뛴다.
                final int bracket = xml.indexOf('[', lt);
                final int gt = xml.indexOf('>', lt + 2);
                // Example: in <!DOCTYPE r [<!ENTITY e "x">]><r/>, '[' comes before the first '>',
                // so the scan jumps to the ']' and then to the '>' after it, and the next tag read
                // is <r/>.
                if (bracket >= 0 && (gt < 0 || bracket < gt)) {
                    final int close = xml.indexOf(']', bracket + 1);
                    // With '[' but no ']', only the first '>' ends the declaration.
                    final int realEnd = close < 0 ? gt : xml.indexOf('>', close + 1);
                    i = realEnd < 0 ? n : realEnd + 1;
                } else {
                    i = gt < 0 ? n : gt + 1;
                }
                continue;
            }
            // 요소 시작 태그 — local 이름까지.
            final int gt = xml.indexOf('>', lt + 1);
            if (gt < 0) {
                return "";
            }
            // Example: <ns:root xmlns:ns='u'> gives body "ns:root xmlns:ns='u'". The name stops at
            // whitespace or '/', giving "ns:root", and the prefix is dropped to give "root". A
            // first tag such as </a> yields "".
            final String body = xml.substring(lt + 1, gt).trim();
            int sp = 0;
            while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)) && body.charAt(sp) != '/') {
                sp++;
            }
            final String name = body.substring(0, sp);
            final int colon = name.indexOf(':');
            return colon < 0 ? name : name.substring(colon + 1);
        }
        return "";
    }

    /** doctype 의 공개 식별자(`PUBLIC "name"`). doctype 이 없거나 PUBLIC 이 아니면 빈 Optional. */
    private static Optional<String> publicId(final String head) {
        final int dt = head.indexOf("<!DOCTYPE");
        if (dt < 0) {
            return Optional.empty();
        }
        // Only the first "<!DOCTYPE" is used. PUBLIC counts only before that doctype's first '>',
        // or anywhere after it when no '>' follows.
        final int pub = head.indexOf("PUBLIC", dt);
        final int gt = head.indexOf('>', dt);
        if (pub < 0 || gt >= 0 && pub > gt) {
            return Optional.empty();
        }
        return quoted(head, pub + "PUBLIC".length());
    }

    /** doctype 의 체계 식별자(`SYSTEM "uri"` 또는 `PUBLIC "name" "uri"` 의 둘째 따옴표). */
    private static Optional<String> systemId(final String head) {
        final int dt = head.indexOf("<!DOCTYPE");
        if (dt < 0) {
            return Optional.empty();
        }
        final int gt = head.indexOf('>', dt);
        final int sys = head.indexOf("SYSTEM", dt);
        // SYSTEM wins when it appears before the first '>'; otherwise the second literal after
        // PUBLIC is used.
        if (sys >= 0 && (gt < 0 || sys < gt)) {
            return quoted(head, sys + "SYSTEM".length());
        }
        final int pub = head.indexOf("PUBLIC", dt);
        if (pub < 0) {
            return Optional.empty();
        }
        final Optional<String> first = quoted(head, pub + "PUBLIC".length());
        if (first.isEmpty()) {
            return Optional.empty();
        }
        // PUBLIC "name" "uri" — 둘째 따옴표열이 체계 식별자.
        int open = pub + "PUBLIC".length();
        while (head.charAt(open) != '"' && head.charAt(open) != '\'') {
            open++;
        }
        final int afterFirst = open + 1 + first.get().length() + 1;
        return quoted(head, afterFirst);
    }

    /** from 이후 첫 따옴표쌍의 내용. 그 전에 '>' 가 오거나, 닫히지 않았거나 따옴표가 없으면 빈 Optional. */
    private static Optional<String> quoted(final String s, final int from) {
        int i = from;
        // Either quote kind opens a literal, and the same kind must close it, so 'x.dtd' gives
        // x.dtd and "" gives an empty string.
        while (i < s.length() && s.charAt(i) != '"' && s.charAt(i) != '\'') {
            if (s.charAt(i) == '>') {
                return Optional.empty();
            }
            i++;
        }
        if (i >= s.length()) {
            return Optional.empty();
        }
        final char q = s.charAt(i);
        final int close = s.indexOf(q, i + 1);
        if (close < 0) {
            return Optional.empty();
        }
        return Optional.of(s.substring(i + 1, close));
    }
}
