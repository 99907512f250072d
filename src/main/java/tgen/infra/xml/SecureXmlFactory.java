package tgen.infra.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** SKELETON — to be written. */
public final class SecureXmlFactory {
    public enum Profile { STRICT, DOCTYPE_TOLERANT }

    public static DocumentBuilder newDocumentBuilder(Profile profile) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
