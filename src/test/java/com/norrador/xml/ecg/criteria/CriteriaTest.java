/*
 * Builds an ECGCriteria in memory, writes it to a per-test file whose DOCTYPE names the bundled
 * DTD, and reads it back through ECGDxStatementFactory directly and through a registry file
 * handled by ECGDxCriteriaFactory. criteria() supplies four statements and one modifier. Tests
 * that need the file call criteriaFile() themselves, since the temporary folder is new for each
 * test.
 */
package com.norrador.xml.ecg.criteria;

import static org.junit.Assert.*;

import com.norrador.ecg.diagnosis.IDxStatement;
import com.norrador.xml.io.XMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Criteria files, the statements built from them and the registry that finds them.
 */
public class CriteriaTest {

    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    /**
     * File.toURI ends a directory URI with a slash only if the folder exists, and appending the
     * DTD file name relies on that slash.
     */
    private static final String DTD_FOLDER = new File("src/main/resources/xml-dtd").toURI().toString();

    /**
     * Statement texts carry placeholders that the factory fills in order from the values list; the
     * tests below show how each format renders.
     */
    private static ECGCriteria criteria() throws Exception {
        ECGCriteria crit = new ECGCriteria("STD", "ACME");
        // addStatement takes code, text, reason and severity, the fields lookupByCode returns as
        // criteria.statement, criteria.reason and criteria.severity.
        crit.addStatement("TACHY", "Sinus tachycardia, rate %*3.0*% bpm", "Rate over 100", "ABNORMAL");
        crit.addStatement("SR", "Sinus rhythm", null, "NORMAL");
        crit.addStatement("QT", "QT %*3.0*% ms, QTc %*3.0*% ms", null, "BORDERLINE");
        crit.addStatement("PR", "PR %.*3.0*.% ms, QRS %*3.0*% ms", null, "NORMAL");
        // The nested addElement builds a modifiers container under root with one modifier inside;
        // its CODE attribute is what getStatement matches, and its text is the word put in front
        // of the statement.
        Element mod = crit.addElement(crit.addElement("CCSI:modifiers"), "CCSI:modifier");
        crit.addAttribute(mod, "CODE", "PROB");
        crit.addTextElement(mod, "Probable");
        return crit;
    }

    /** Writes the criteria file; it names the shipped DTD so it loads with no server. */
    private File criteriaFile() throws Exception {
        ECGCriteria crit = criteria();
        // setSystemID makes the written DOCTYPE point at the bundled DTD, so loading validates
        // from local files.
        crit.setSystemID(DTD_FOLDER + "ccsiecgdxcriteria.dtd");
        File f = tmp_.newFile("std.xml");
        new XMLWriter().print(crit, f.getPath());
        return f;
    }

    @Test
    public void statementsAreFoundByCodeAndByText() throws Exception {
        ECGCriteria crit = criteria();
        Map<String, String> rec = crit.lookupByCode("TACHY");
        assertEquals("Sinus tachycardia, rate %*3.0*% bpm", rec.get("criteria.statement"));
        assertEquals("Rate over 100", rec.get("criteria.reason"));
        assertEquals("ABNORMAL", rec.get("criteria.severity"));
        // lookupByStatement matches text regardless of case, so "SINUS RHYTHM" finds the record
        // stored as "Sinus rhythm".
        assertEquals("SR", crit.lookupByStatement("SINUS RHYTHM").get("criteria.code"));
        assertNull(crit.lookupByCode("XX"));
        // Adding a code that already exists replaces its record, so after this the old text "Sinus
        // rhythm" matches nothing.
        crit.addStatement("SR", "Normal sinus rhythm", null, "NORMAL");
        assertEquals("Normal sinus rhythm", crit.lookupByCode("SR").get("criteria.statement"));
        assertNull(crit.lookupByStatement("Sinus rhythm"));
    }

    @Test
    public void statementIsBuiltWithItsValueAndModifier() throws Exception {
        File f = criteriaFile();
        // The folder is passed with a trailing separator and the file name separately.
        ECGDxStatementFactory factory = new ECGDxStatementFactory(f.getParent() + File.separator, f.getName());
        // getStatement takes code, modifier code, values and a last argument left null here.
        IDxStatement dx = factory.getStatement("TACHY", "PROB", Arrays.asList(123.0), null);
        assertEquals("TACHY", dx.getCode());
        // The modifier's text "Probable" goes before the statement, and 123.0 fills the
        // placeholder as 123 with no decimals.
        assertEquals("Probable Sinus tachycardia, rate 123 bpm", dx.getStatement());
        assertEquals("PROB", dx.getModifier());
    }

    @Test
    public void statementTextAroundPlaceholdersIsKept() throws Exception {
        File f = criteriaFile();
        ECGDxStatementFactory factory = new ECGDxStatementFactory(f.getParent() + File.separator, f.getName());
        assertEquals("Sinus rhythm", factory.getStatement("SR", null, null, null).getStatement());
        // QT has two placeholders but only one value, so the second one renders as <DATA ERROR>
        // while the text around it is kept.
        assertEquals("QT 400 ms, QTc <DATA ERROR> ms",
                     factory.getStatement("QT", null, Arrays.asList(400.0), null).getStatement());
        // 160 fills PR's first placeholder; 90 in the second, three-wide field pads to " 90",
        // which with the space already in the text gives two spaces before 90.
        assertEquals("PR 160 ms, QRS  90 ms",
                     factory.getStatement("PR", null, Arrays.asList(160.0, 90.0), null).getStatement());
        try {
            factory.getStatement("NONE", null, null, null);
            fail("unknown code");
        } catch (IllegalArgumentException e) {
            // The message names the unknown code inside brackets.
            assertTrue(e.getMessage().contains("[NONE]"));
        }
    }

    @Test
    public void registryFindsTheCriteriaFile() throws Exception {
        File f = criteriaFile();
        File reg = tmp_.newFile("registry.xml");
        FileWriter w = new FileWriter(reg);
        // DEFAULT_PATH gives the folder and each entry maps a NAME to a file name; STD is the
        // second entry, so lookup has to go by NAME rather than take the first entry.
        w.write("<?xml version=\"1.0\"?>\n<!DOCTYPE CCSI:criteriaRegistry SYSTEM \"" + DTD_FOLDER + "ccsiecgdxcriteria.dtd\">\n"
                + "<CCSI:criteriaRegistry DEFAULT_PATH=\"" + f.getParent() + File.separator + "\">\n"
                + "   <CCSI:criteriaEntry NAME=\"OTHER\">none.xml</CCSI:criteriaEntry>\n"
                + "   <CCSI:criteriaEntry NAME=\"STD\">" + f.getName() + "</CCSI:criteriaEntry>\n"
                + "</CCSI:criteriaRegistry>\n");
        w.close();
        ECGDxCriteriaFactory registry = new ECGDxCriteriaFactory(reg.getPath());
        IECGDxStatementFactory factory = registry.getDxStatementBuilder("STD");
        // 99 in the three-wide field pads to " 99", hence the two spaces after "rate".
        assertEquals("Sinus tachycardia, rate  99 bpm", factory.getStatement("TACHY", null, Arrays.asList(99.0), null).getStatement());
        try {
            registry.getDxStatementBuilder("MISSING");
            fail("unknown criteria");
        } catch (IllegalArgumentException e) {
            // An unknown criteria name raises IllegalArgumentException whose message names it.
            assertTrue(e.getMessage().contains("MISSING"));
        }
    }
}
