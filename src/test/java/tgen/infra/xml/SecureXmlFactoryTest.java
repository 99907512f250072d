/*
 * Tests the document builders that SecureXmlFactory returns for each profile. STRICT must refuse
 * any DOCTYPE. Malformed input must throw in both profiles without writing to standard error.
 * DOCTYPE_TOLERANT must accept public DOCTYPEs without fetching their DTDs, read external entities
 * as empty text and still expand internal ones. Every case goes through a helper that asks the
 * factory for a new builder each time.
 */
package tgen.infra.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

import tgen.TestProjects;
import tgen.infra.xml.SecureXmlFactory.Profile;

/** Both profiles: what is refused, what is read, and that nothing is fetched or printed. */
class SecureXmlFactoryTest {

    /**
     * JUnit supplies a fresh temporary directory for each test, which holds the file that the
     * external entities point at.
     */
    @TempDir
    Path dir;

    /**
     * The XML string is encoded as UTF-8 bytes, and a new builder is created on every call, so no
     * parser state carries over between cases.
     */
    private static Document parse(Profile p, String xml) throws Exception {
        return SecureXmlFactory.newDocumentBuilder(p)
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void strictRefusesAnyDoctypeAndMalformedXmlThrowsWithoutPrinting() {
        // System.err is swapped for a buffer so any parser output would be caught, and it is
        // restored in finally so later tests print normally.
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            SAXParseException doctype = assertThrows(SAXParseException.class,
                    () -> parse(Profile.STRICT, "<!DOCTYPE tgen><tgen/>"));
            assertTrue(doctype.getMessage().contains("DOCTYPE"), doctype.getMessage());
            // The unclosed element a makes this input not well-formed.
            assertThrows(SAXParseException.class, () -> parse(Profile.STRICT, "<tgen><a></tgen>"));
            assertThrows(SAXParseException.class, () -> parse(Profile.DOCTYPE_TOLERANT, "<m>"));
        } finally {
            System.setErr(saved);
        }
        // This check runs after stderr is restored, and the empty buffer shows that none of the
        // three failures printed anything.
        assertEquals("", err.toString(StandardCharsets.UTF_8));
    }

    @Test
    void tolerantAcceptsPublicDoctypesWithoutFetching() throws Exception {
        // Port 9 refuses connections: a fetch would fail the parse.
        for (String doctype : new String[] {
                "mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://127.0.0.1:9/mybatis-3-mapper.dtd\"",
                "sqlMap PUBLIC \"-//ibatis.apache.org//DTD SQL Map 2.0//EN\" \"http://127.0.0.1:9/sql-map-2.dtd\"",
                "web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://127.0.0.1:9/web-app_2_3.dtd\""}) {
            // The root name is the text before the first space, for example "mapper", so the
            // element matches the DOCTYPE name.
            String root = doctype.substring(0, doctype.indexOf(' '));
            Document d = parse(Profile.DOCTYPE_TOLERANT, "<!DOCTYPE " + doctype + "><" + root + ">x</" + root + ">");
            assertEquals(root, d.getDocumentElement().getTagName());
        }
    }

    @Test
    void tolerantReadsExternalEntitiesEmptyAndExpandsInternalOnes() throws Exception {
        String secret = TestProjects.write(dir, "secret.txt", "LEAK").toUri().toString();
        Document d = parse(Profile.DOCTYPE_TOLERANT, "<!DOCTYPE m [ <!ENTITY e SYSTEM \"" + secret
                + "\"> <!ENTITY % p SYSTEM \"" + secret + "\"> %p; <!ENTITY i \"inner\"> ]><m>[&e;][&i;]</m>");
        // The external entity e yields empty text and %p adds nothing, so "LEAK" never appears,
        // while the internal entity i expands to "inner".
        assertEquals("[][inner]", d.getDocumentElement().getTextContent());
    }
}
