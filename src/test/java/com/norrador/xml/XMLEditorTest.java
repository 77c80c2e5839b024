/*
 * Checks XMLEditor building a DOM, the reversible text codes in XMLTextUtil, and writing with
 * XMLWriter then reading back with XMLLoader. It also checks the command-line entry points of
 * XMLLoader and XMLSAXLoader, running them in this JVM or in a child JVM. Each test makes its own
 * editor and files in a per-test temporary folder, so no state passes between tests. The output
 * helper replaces System.out only while a program runs and puts the original stream back
 * afterwards.
 */
package com.norrador.xml;

import static org.junit.Assert.*;

import com.norrador.xml.ecg.criteria.ECGCriteria;
import com.norrador.xml.io.XMLLoader;
import com.norrador.xml.io.XMLSAXLoader;
import com.norrador.xml.io.XMLWriter;
import com.norrador.xml.util.XMLTextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * The editor, the text codes and the writer and loaders.
 */
public class XMLEditorTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it after the test, so file names
     * such as plain.xml can repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    @Test
    public void editsElementsAttributesAndText() throws Exception {
        // The editor starts with a root element named "root", and one-argument addElement appends
        // under that root, in call order.
        XMLEditor ed = new XMLEditor("root");
        Element b = ed.addElement("b");
        ed.addAttribute(b, "K", "v");
        ed.addTextElement(b, "text");
        // insertElementBefore finds its anchor by element name and insertElementAfter takes the
        // Element itself; the two asserts below show a first and c last under root.
        Element a = ed.insertElementBefore("b", "a");
        Element c = ed.insertElementAfter(b, "c");
        assertSame(a, ed.getRoot().getFirstChild());
        assertSame(c, ed.getRoot().getLastChild());
        assertEquals("v", ed.getAttributeValue("b", "K"));
        // The three-argument getAttributeValue works on an Element rather than a name; for the
        // attribute-less a it yields null.
        assertNull(ed.getAttributeValue(a, "K", false));
        ed.replaceTextElement(b, "new");
        assertEquals("new", ed.getTextElementValue("b"));
        assertSame(a, ed.removeElement("a"));
        assertNull(ed.getChildElement("a"));
        // A regex strips the XML declaration and any whitespace after it, so the comparison covers
        // only the element tree; the childless c is expected in its short form <c/>.
        assertEquals("<root><b K=\"v\">new</b><c/></root>", ed.getSerializedString().replaceAll("<\\?xml[^>]*>\\s*", ""));
    }

    @Test
    public void literalCodesRestoreTheText() {
        // The text holds each character the codes cover (&, ", <, > and %), mixed with plain text
        // and spaces that must pass through unchanged.
        String text = "a&b \"c\" <d> 5%";
        // replaceLiterals swaps each covered character for a code set off by dashes, and leaves
        // all other characters as they were.
        assertEquals("a-0x38-b -0x34-c-0x34- -0x60-d-0x62- 5-0x37-", XMLTextUtil.replaceLiterals(text));
        assertEquals(text, XMLTextUtil.restoreLiterals(XMLTextUtil.replaceLiterals(text)));
        // replaceXMLLiterals uses entity references instead, and writes the double quote as the
        // numeric reference &#34;.
        assertEquals("a&amp;b &#34;c&#34; &lt;d&gt;", XMLTextUtil.replaceXMLLiterals("a&b \"c\" <d>"));
        // The round trip uses the text with %, so restoreXMLLiterals has to give back the %
        // unchanged as well.
        assertEquals(text, XMLTextUtil.restoreXMLLiterals(XMLTextUtil.replaceXMLLiterals(text)));
    }

    @Test
    public void writtenDocumentLoadsBack() throws Exception {
        XMLEditor ed = new XMLEditor("root");
        Element item = ed.addElement("item");
        ed.addAttribute(item, "ID", "7");
        ed.addTextElement(item, "seven");
        File f = tmp_.newFile("plain.xml");
        new XMLWriter().print(ed.getDocument(), f.getPath());
        XMLLoader loader = new XMLLoader();
        // After load, the loader's name-based getters read from the document it holds, which is
        // why getAttributeValue("item", ...) works without passing doc.
        Document doc = loader.load(f.getPath(), false);
        assertEquals("root", doc.getDocumentElement().getNodeName());
        assertEquals("7", loader.getAttributeValue("item", "ID"));
        assertEquals("seven", loader.getTextElementValue("item"));
    }

    @Test
    public void writerCodesReservedCharactersAndKeepsCData() throws Exception {
        XMLEditor ed = new XMLEditor("root");
        Element item = ed.addElement("item");
        // The attribute value holds quotes, < and &, so the file parses only if the writer escapes
        // each of them inside the attribute.
        ed.addAttribute(item, "NOTE", "say \"a < b & c\"");
        ed.addTextElement(item, "x & y < z");
        // The CDATA section is appended through plain DOM calls; its markup must be written
        // verbatim, not escaped, and come back as a CDATA node.
        ed.getRoot().appendChild(ed.getDocument().createCDATASection("<b>&</b>"));
        File f = tmp_.newFile("coded.xml");
        new XMLWriter().print(ed.getDocument(), f.getPath());
        XMLLoader loader = new XMLLoader();
        loader.load(f.getPath(), false);
        assertEquals("say \"a < b & c\"", loader.getAttributeValue("item", "NOTE"));
        assertEquals("x & y < z", loader.getTextElementValue("item"));
        // The CDATA node is root's last child because it was appended after item.
        Node cdata = loader.getRoot().getLastChild();
        assertEquals(Node.CDATA_SECTION_NODE, cdata.getNodeType());
        assertEquals("<b>&</b>", cdata.getNodeValue());
    }

    @Test
    public void loaderProgramWritesUtf8WhateverThePlatformCharset() throws Exception {
        // The input is written as UTF-8 bytes and contains a non-ASCII letter, so a decode or
        // encode with the wrong charset changes the text.
        Files.write(tmp_.newFile("name.xml").toPath(), "<a>Zo\u00eb</a>".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp_.getRoot(), "out.xml");
        // XMLLoader's main runs in a child JVM whose platform charset is forced to ISO-8859-1,
        // with arguments folder (with trailing slash), file name and output path. The read-back
        // below passes only if the program writes UTF-8 whatever file.encoding says.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
            "-cp", System.getProperty("java.class.path"), XMLLoader.class.getName(),
            tmp_.getRoot() + "/", "name.xml", out.getPath()).redirectErrorStream(true).start();
        // Reading the merged output until it ends, before waitFor, keeps the child from blocking
        // on a full pipe buffer.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        XMLLoader loader = new XMLLoader();
        loader.load(out.getPath(), false);
        assertEquals("Zo\u00eb", loader.getTextElementValue(loader.getRoot()));
    }

    @Test
    public void sqlDatePropertyWithAFormatIsAnSqlDate() throws Exception {
        // An anonymous ECGCriteria subclass wraps getDataElement in its own method, which is
        // called straight off the creation expression.
        Object date = new ECGCriteria("STD", "ACME") {
            private static final long serialVersionUID = 1L;
            // The arguments are the value text, the class name to build and a date pattern for
            // reading the text.
            Object sqlDate() { return getDataElement("12/17/2026", "java.sql.Date", "MM/dd/yyyy").getDataObject(); }
        }.sqlDate();
        // java.sql.Date extends java.util.Date, so this check fails if a plain java.util.Date
        // comes back.
        assertTrue(date instanceof java.sql.Date);
    }

    @Test
    public void loaderReportsValidationErrorsToItsHandler() throws Exception {
        // This DTD lets root have no content, so the <x/> child in the file below is a validation
        // error.
        File dtd = tmp_.newFile("t.dtd");
        write(dtd, "<!ELEMENT root EMPTY>");
        File f = tmp_.newFile("invalid.xml");
        // The DOCTYPE names the DTD by its file URI, so validation resolves it from local disk.
        write(f, "<?xml version=\"1.0\"?><!DOCTYPE root SYSTEM \"" + dtd.toURI() + "\"><root><x/></root>");
        final List<SAXParseException> errors = new ArrayList<SAXParseException>();
        // Overriding error collects each reported validation error, so the test can see that the
        // loader sends errors to its own handler method.
        XMLLoader loader = new XMLLoader() {
            private static final long serialVersionUID = 1L;
            public void error(SAXParseException ex) { errors.add(ex); }
        };
        // The one-argument load is used here, and the collected list shows that this form runs the
        // DTD check.
        loader.load(f.getPath());
        assertFalse(errors.isEmpty());
    }

    @Test
    public void saxLoaderProgramChecksThatAFileParses() throws Exception {
        File good = tmp_.newFile("good.xml");
        // The good file uses CCSI: prefixed names with no namespace declaration; empty output
        // below shows the SAX loader accepts them.
        write(good, "<CCSI:a><CCSI:b/></CCSI:a>");
        File bad = tmp_.newFile("bad.xml");
        // The b element is never closed, so the parser's message says it must be terminated.
        write(bad, "<a><b></a>");
        // main prints nothing for a file that parses; System.out is captured so the empty string
        // can be checked.
        assertEquals("", output(() -> XMLSAXLoader.main(new String[] {good.getPath()})));
        assertTrue(output(() -> XMLSAXLoader.main(new String[] {bad.getPath()})).contains("must be terminated"));
        XMLSAXLoader loader = new XMLSAXLoader();
        // /proc/self/fd lists this process's open file descriptors, so its count before and after
        // the loop shows whether failed loads leave files open.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        // Twenty loads in a row fail because no content handler is set; each must raise a
        // SAXException with that reason.
        for (int i = 0; i < 20; i++) {
            try {
                loader.load(good.getPath());
                fail("loaded without a content handler");
            } catch (org.xml.sax.SAXException e) {
                assertTrue(e.getMessage().contains("content handler not specified"));
            }
        }
        // If each failed load left its file open the count would rise by 20 or more; any smaller
        // rise passes.
        assertTrue("files left open", fds.list().length < open + 20);
    }

    @Test
    public void loaderProgramWithoutAnOutputFileGivesItsUsage() throws Exception {
        File f = tmp_.newFile("plain.xml");
        write(f, "<a/>");
        // Only the folder and the file name are given, with no output path.
        String out = output(() -> XMLLoader.main(new String[] {tmp_.getRoot() + "/", "plain.xml"}));
        // The captured output is the failure message, so a failed run shows what the program
        // printed; it must start with the usage text and show no exception.
        assertTrue(out, out.startsWith("Usage:") && !out.contains("Exception"));
    }

    /**
     * Runs a program with System.out pointed at a byte buffer and returns what was printed,
     * decoded with the platform charset. The finally block puts the old stream back even when the
     * program throws, so later tests print normally.
     */
    private static String output(Runnable program) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            program.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * Writes text with FileWriter, which uses the platform charset; the callers pass ASCII-only
     * text, so the bytes do not depend on that charset.
     */
    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
