/*
 * Makes DOM builders that never reach outside the document. Both profiles turn on secure
 * processing, deny external DTD and schema access, switch off external entities, external DTD
 * loading, XInclude and validation, keep internal entity references expanded, and install an error
 * handler that throws instead of printing to stderr. STRICT also refuses any DOCTYPE; the
 * DOCTYPE_TOLERANT profile accepts one and reads every external entity as empty text.
 */
package tgen.infra.xml;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * 안전한 XML 파서 팩토리. 호출마다 새 {@link DocumentBuilder} 를 만든다.
 *
 * <ul>
 *   <li>{@link Profile#STRICT} — 설정 XML. DOCTYPE 이 있으면 메시지에 "DOCTYPE" 이 든
 *       {@link SAXParseException} 으로 실패한다.</li>
 *   <li>{@link Profile#DOCTYPE_TOLERANT} — SQL Map XML·web.xml. MyBatis 3·iBATIS 2·web.xml 의
 *       PUBLIC DOCTYPE 을 받되 아무것도 내려받지 않고, 외부 엔티티 참조는 빈 내용으로 읽힌다.</li>
 * </ul>
 */
public final class SecureXmlFactory {

    /** 파서 프로파일. */
    public enum Profile { STRICT, DOCTYPE_TOLERANT }

    private SecureXmlFactory() {
    }

    /**
     * 프로파일대로 구성한 새 빌더를 만든다.
     *
     * @throws IllegalStateException 파서가 안전 설정을 지원하지 않아 구성할 수 없을 때
     */
    public static DocumentBuilder newDocumentBuilder(Profile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("profile 은 null 일 수 없다");
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        try {
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl",
                    profile == Profile.STRICT);
            f.setXIncludeAware(false);
            f.setValidating(false);
            // 내부 엔티티 본문은 그대로 펼친다(SqlMapXmlParser 가 그 텍스트를 읽는다).
            f.setExpandEntityReferences(true);
            DocumentBuilder b = f.newDocumentBuilder();
            // 그래도 외부 자원을 찾으려 하면 빈 내용을 준다 — 아무것도 내려받지 않는다.
            b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            b.setErrorHandler(THROWING);
            return b;
        } catch (ParserConfigurationException | IllegalArgumentException e) {
            throw new IllegalStateException("안전한 XML 파서를 구성할 수 없다: " + e.getMessage(), e);
        }
    }

    /** 경고는 버리고, 오류는 stderr 에 "[Fatal Error]" 를 찍는 대신 예외로 던진다. */
    private static final ErrorHandler THROWING = new ErrorHandler() {
        @Override
        public void warning(SAXParseException e) {
        }

        @Override
        public void error(SAXParseException e) throws SAXParseException {
            throw e;
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXParseException {
            throw e;
        }
    };
}
