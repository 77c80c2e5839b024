/*
 * Covers the ECG record: demographics and typed properties, diagnoses kept per criteria name, beat
 * and pacer annotations, measurement sets, leads, name and ID masking, and saving to XML then
 * loading back with validation. Before any test runs, useShippedDTDs sets a system property so
 * saved files point at the bundled DTD folder. wave is shared with FamilyTest, and load treats any
 * loader warning or error as a failure.
 */
package com.norrador.xml.ecg.datamodel;

import static org.junit.Assert.*;

import com.norrador.ecg.BeatAnnotation;
import com.norrador.ecg.BeatAnnotationList;
import com.norrador.ecg.IBeatAnnotationList;
import com.norrador.ecg.diagnosis.Diagnosis;
import com.norrador.ecg.diagnosis.DxStatement;
import com.norrador.ecg.diagnosis.IDiagnosis;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.measurements.QrstFeature;
import com.norrador.measurements.QrstFeatureList;
import com.norrador.xml.io.XMLLoader;
import com.norrador.xml.io.XMLWriter;
import com.norrador.xml.util.ecg.XMLECGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

/**
 * The ECG record: demographics, diagnoses, annotations, measurements, leads, and saving it.
 */
public class ECGTest {

    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    /** Saved records name the shipped DTD folder, so they load back with no server. */
    @BeforeClass
    public static void useShippedDTDs() {
        // System properties are JVM-wide, so once this runs the setting also holds for other test
        // classes in the same JVM.
        System.setProperty("ccsi.xml.dtd.url", new File("src/main/resources/xml-dtd").toURI().toString());
    }

    /**
     * Builds n samples of a sine with a 500-sample period, scaled to amplitude and rounded; e.g.
     * at i = 125, a quarter period, the sample equals the amplitude, 300 for amplitude 300.
     */
    static int[] wave(int n, int amplitude) {
        int[] s = new int[n];
        for (int i = 0; i < n; i++)
            s[i] = (int) Math.round(amplitude * Math.sin(2 * Math.PI * i / 500.0));
        return s;
    }

    /**
     * Each code becomes a statement whose text is "statement " plus the code, which later asserts
     * match.
     */
    private static Diagnosis diagnosis(String criteria, String... codes) {
        Diagnosis dx = new Diagnosis(criteria);
        for (String code : codes)
            dx.addDiagnosis(new DxStatement(code, "statement " + code, null));
        return dx;
    }

    private static IQrstFeatureList features(QrstFeature... feats) {
        IQrstFeatureList list = new QrstFeatureList();
        for (QrstFeature f : feats)
            list.add(f);
        return list;
    }

    /** A full record: demographics, two leads, a diagnosis and measurements. */
    static ECG sampleECG() throws Exception {
        ECG ecg = new ECG();
        // The names contain & and an apostrophe, so the save-and-load test checks that these
        // characters survive the file.
        ecg.setName("Ann & Bo", "O'Lee & Co");
        ecg.setID("12345");
        ecg.setGender("F");
        ecg.setAge(54);
        ecg.setSignalData("I", wave(1000, 200));
        ecg.setSignalData("V1", wave(1000, 100));
        ecg.addDiagnosis(diagnosis("DEFAULT", "SR"));
        ecg.addMeasurement(new QrstFeature("global", "HR", 72.5, "bpm"));
        return ecg;
    }

    @Test
    public void demographicsAndPropertiesKeepTheirTypes() throws Exception {
        ECG ecg = new ECG();
        // A new record is not edited; markEdited sets the flag and stores the editor ID that
        // getEditorID returns.
        assertFalse(ecg.isEdited());
        ecg.markEdited("ed");
        assertTrue(ecg.isEdited());
        assertEquals("ed", ecg.getEditorID());
        // A height that was never set reads as -1.0.
        assertEquals(-1.0, ecg.getHeightMeter(), 0.0);
        ecg.setName("Ann", "Lee");
        ecg.setMiddleInitial("B");
        ecg.setID("12345");
        // The word "female" is accepted as a gender, as isFemale below shows.
        ecg.setGender("female");
        ecg.setAge(54);
        ecg.setWeight(70.5);
        // Height is given in centimetres: 170 reads as 1.7 m, 170 / 2.54 = 66.929 inches and
        // 66.929 / 12 = 5.577 feet.
        ecg.setHeight(170);
        // Values with <, quotes and % below are stored and returned unchanged.
        ecg.setHospitalInfo("hospital.ecg.id", "E<1>");
        ecg.setPhysician("Dr. \"Who\"");
        Date when = new Date(1700000000000L);
        ecg.setHistory("hx.visit", when);
        ecg.setMetaData("meta.site", "50%");
        // getName joins last name, a comma, first name and then the middle initial with no space:
        // "Lee,AnnB".
        assertEquals("Lee,AnnB", ecg.getName());
        assertEquals("12345", ecg.getID());
        assertTrue(ecg.isFemale());
        assertFalse(ecg.isGenderUnknown());
        // The stored value keeps the Java type it was set with: age 54 gives an Integer and weight
        // 70.5 a Double.
        assertTrue(ecg.getVitalSign("vital.age").getDataObject() instanceof Integer);
        assertEquals(54.0, ecg.getAge(), 0.0);
        assertTrue(ecg.getVitalSign().get("vital.weight").getDataObject() instanceof Double);
        // 70.5 kg times 2.2046 is about 155.42 lbs.
        assertEquals(70.5 * 2.2046, ecg.getWeightLbs(), 0.01);
        assertEquals(1.7, ecg.getHeightMeter(), 1e-9);
        assertEquals(66.929, ecg.getHeightInch(), 1e-3);
        assertEquals(66.929, ecg.getHeightInch(ecg.getRoot()), 1e-3);
        assertEquals(5.577, ecg.getHeightFeet(), 1e-3);
        assertEquals("E<1>", ecg.getECGID());
        assertEquals("Dr. \"Who\"", ecg.getPhysician());
        // The dates are compared in whole seconds, so precision below a second does not have to
        // survive storage.
        assertEquals(when.getTime() / 1000, ((Date) ecg.getHistory("hx.visit").getDataObject()).getTime() / 1000);
        assertEquals("50%", ecg.getMetaData("meta.site"));
        ecg.removeMetaData("meta.site");
        assertNull(ecg.getMetaData("meta.site"));
        ecg.removeVitalSign("vital.age");
        // After removal age reads -1.0, the same value as a missing height.
        assertEquals(-1.0, ecg.getAge(), 0.0);
    }

    @Test
    public void diagnosesAreKeptPerCriteria() throws Exception {
        ECG ecg = new ECG();
        // Two-argument addDiagnosis stores each set under its criteria name, and getCriteriaList
        // returns them in the order they were added.
        ecg.addDiagnosis("A", diagnosis("A", "SR", "LVH"));
        ecg.addDiagnosis("B", diagnosis("B", "AF"));
        assertEquals(Arrays.asList("A", "B"), ecg.getCriteriaList());
        assertEquals(2, ecg.getDiagnosis("A").getAllDiagnosisStatements().size());
        assertEquals("statement AF", ecg.getDiagnosis("B").getAllDiagnosisStatements().get(0).getStatement());
        // Removing SR from A leaves LVH as A's first statement.
        ecg.removeDiagnosisStatement("A", "SR");
        assertEquals("LVH", ecg.getDiagnosis("A").getAllDiagnosisStatements().get(0).getCode());
        ecg.removeDiagnosis("B");
        assertNull(ecg.getDiagnosis("B"));
    }

    @Test
    public void defaultCriteriaFallsBackToTheFirstSetAndCodesReplace() throws Exception {
        // No set is named DEFAULT here, so getDiagnosis() with no name returns the first set, A.
        // addDiagnosisStmts("DEFAULT", ...) also lands in A and replaces its SR statement, as the
        // count of 1 shows.
        ECG ecg = new ECG();
        ecg.addDiagnosis("A", diagnosis("A", "SR"));
        ecg.addDiagnosis("B", diagnosis("B", "AF"));
        IDiagnosis dx = ecg.getDiagnosis();
        assertEquals("SR", dx.getAllDiagnosisStatements().get(0).getCode());
        DxStatement edited = new DxStatement("SR", "edited", "reason");
        edited.markEdited();
        edited.setSeverity("NORMAL");
        List<com.norrador.ecg.diagnosis.IDxStatement> stmts = new ArrayList<com.norrador.ecg.diagnosis.IDxStatement>();
        stmts.add(edited);
        ecg.addDiagnosisStmts("DEFAULT", stmts);
        dx = ecg.getDiagnosis("A");
        assertEquals(1, dx.getAllDiagnosisStatements().size());
        assertEquals("edited", dx.getAllDiagnosisStatements().get(0).getStatement());
        // markEdited on a statement makes its state read "EDITED".
        assertEquals("EDITED", dx.getAllDiagnosisStatements().get(0).getState());
        assertEquals("NORMAL", dx.getAllDiagnosisStatements().get(0).getSeverity());
        // The no-argument remove works on the same default set, A, leaving only B.
        ecg.removeDiagnosis();
        assertEquals(Arrays.asList("B"), ecg.getCriteriaList());
    }

    @Test
    public void beatAndPacerAnnotations() throws Exception {
        ECG ecg = new ECG();
        // Removing annotations that were never set must not throw.
        ecg.removeBeatAnnotations();
        ecg.removePacerAnnotations();
        BeatAnnotationList beats = new BeatAnnotationList();
        // BeatAnnotation takes a time and a code, and optionally a note; a beat with no note reads
        // back the note "-".
        beats.add(new BeatAnnotation(250, 1));
        beats.add(new BeatAnnotation(750, 5, "early"));
        ecg.setBeatAnnotations(beats);
        BeatAnnotationList pacer = new BeatAnnotationList();
        pacer.add(new BeatAnnotation(240, 12));
        ecg.setPacerAnnotations(pacer);
        IBeatAnnotationList back = ecg.getBeatAnnotations();
        assertEquals(2, back.size());
        assertEquals(750, back.getAnnotationList().get(1).getBeatTime());
        // Code 5 has the label "V".
        assertEquals("V", back.getAnnotationList().get(1).getBeatLabelString());
        assertEquals("early", back.getAnnotationList().get(1).getBeatNote());
        assertEquals("-", back.getAnnotationList().get(0).getBeatNote());
        assertTrue(ecg.isPacerPresent());
        // Code 12 is named "Paced beat".
        assertEquals("Paced beat", ecg.getPacerAnnotations().getAnnotationList().get(0).getBeatName());
        // The pacer list is passed as beat annotations; the size of 3 = 2 + 1 shows existing beats
        // are kept and the new beat is added.
        ecg.setBeatAnnotations(pacer);
        assertEquals(3, ecg.getBeatAnnotations().size());
        ecg.removePacerAnnotations();
        // Removing pacer annotations clears isPacerPresent, and the getter then returns null.
        assertFalse(ecg.isPacerPresent());
        assertNull(ecg.getPacerAnnotations());
    }

    @Test
    public void measurementsGlobalPerSetAndRemoved() throws Exception {
        ECG ecg = new ECG();
        // Clearing measurements when none exist must not throw.
        ecg.clearMeasurements();
        ecg.clearLeadMeasurements();
        QrstFeature hr = new QrstFeature("global", "HR", 72.5, "bpm");
        ecg.addMeasurement(hr);
        // Set SET2 holds an int QT and a String axis with null units.
        ecg.addMeasurement("SET2", features(new QrstFeature(null, "QT", 400, "ms"), new QrstFeature(null, "Axis", "normal", null)));
        // The reported class follows the value's type: 72.5 gives Double and 400 gives Integer.
        assertEquals("java.lang.Double", ecg.getMeasurements().get("HR").getClassName());
        assertEquals("72.5", ecg.getMeasurements().get("HR").toString());
        IQrstFeatureList set2 = ecg.getMeasurements("SET2");
        // getIDs lists measurement names in the order they were added.
        assertEquals(Arrays.asList("QT", "Axis"), set2.getIDs());
        assertEquals("java.lang.Integer", set2.get("QT").getClassName());
        // Null units read back as "-".
        assertEquals("-", set2.get("Axis").getUnits());
        ecg.removeMeasurement(hr);
        assertNull(ecg.getMeasurements().get("HR"));
        ecg.removeMeasurementSet("SET2");
        // A removed set reads as an empty list, not null.
        assertEquals(0, ecg.getMeasurements("SET2").size());
    }

    @Test
    public void leadMeasurementsOfEveryLeadAreRemoved() throws Exception {
        Measurements mmx = new Measurements();
        for (String lead : new String[] {"I", "II", "V1"})
            mmx.addLeadMeasurement("DEFAULT", lead, new QrstFeature(null, "QRS" + lead, 90, "ms"));
        // A null lead removes the measurements of every lead in the set.
        mmx.removeLeadMeasurements("DEFAULT", null);
        assertEquals(0, mmx.getLeadMeasurements("DEFAULT").size());
    }

    @Test
    public void measurementWithTheSameNameIsReplaced() throws Exception {
        ECG ecg = new ECG();
        ecg.addMeasurement(new QrstFeature(null, "HR", 72, "bpm"));
        // A second HR replaces the first: one entry remains, and its class is Long because the
        // value 80L is a Long.
        ecg.addMeasurement(new QrstFeature(null, "HR", 80L, "bpm"));
        IQrstFeatureList mmx = ecg.getMeasurements();
        assertEquals(1, mmx.size());
        assertEquals("80", mmx.get("HR").toString());
        assertEquals("java.lang.Long", mmx.get("HR").getClassName());
    }

    @Test
    public void ecgWithoutLeadsReportsTheDefaultRateAndResolution() throws Exception {
        ECG ecg = new ECG();
        // With no leads the record reports rate 500 and resolution 5.
        assertEquals(500, ecg.getSampleRate());
        assertEquals(5, ecg.getResolution());
    }

    @Test
    public void leadsAreStoredByLabel() throws Exception {
        ECG ecg = new ECG();
        int[] lead1 = wave(1000, 200);
        ecg.setSignalData("I", lead1);
        // Lead II is given extra arguments 250 and 10, yet the record's rate below stays 500, so
        // the record-level rate here does not come from II.
        ecg.setSignalData("II", wave(1000, 300), 250, 10);
        assertEquals(Arrays.asList("I", "II"), ecg.getLeadIDs());
        assertArrayEquals(lead1, ecg.getSignalData("I"));
        assertEquals("II", ecg.getLead("II").getLeadLabel());
        // Sample 125 is a quarter period of wave, so it equals the amplitude, 300.
        assertEquals(300, ecg.getLead("II").getSignalData()[125]);
        assertEquals(500, ecg.getSampleRate());
        ecg.setSignalData("I", wave(10, 1));
        assertEquals(2, ecg.numberOfLeads());
        assertEquals(10, ecg.getSignalData("I").length);
    }

    @Test
    public void maskNameAndID() throws Exception {
        ECG ecg = sampleECG();
        // Masking sets the name to "ln,fn" and the ID "12345" to "00000", and records each step as
        // a "1" in meta data.
        XMLECGUtil.maskName(ecg);
        XMLECGUtil.maskID(ecg);
        assertEquals("ln,fn", ecg.getName());
        assertEquals("00000", ecg.getID());
        assertEquals("1", ecg.getMetaData("meta.data.name.masked"));
        assertEquals("1", ecg.getMetaData("meta.data.id.masked"));
    }

    /** Loads a file and fails on any validation warning or error. */
    static ECG load(File f) throws Exception {
        // The anonymous loader collects every warning and error; the assert below lists them in
        // its message if any occurred.
        final List<SAXParseException> problems = new ArrayList<SAXParseException>();
        XMLLoader loader = new XMLLoader() {
            private static final long serialVersionUID = 1L;
            public void warning(SAXParseException ex) { problems.add(ex); }
            public void error(SAXParseException ex) { problems.add(ex); }
        };
        ECG ecg = new ECG(loader.load(f.getPath()));
        assertEquals("validation problems: " + problems, 0, problems.size());
        return ecg;
    }

    @Test
    public void savedRecordLoadsBackWithTheSameValues() throws Exception {
        ECG ecg = sampleECG();
        File f = tmp_.newFile("ecg.xml");
        new XMLWriter().print(ecg, f.getPath());
        ECG back = load(f);
        // The & and apostrophe survive the round trip, returned as last name then first name.
        assertEquals("O'Lee & Co,Ann & Bo", back.getName());
        assertEquals("12345", back.getID());
        assertTrue(back.isFemale());
        assertEquals(54.0, back.getAge(), 0.0);
        assertEquals(Arrays.asList("I", "V1"), back.getLeadIDs());
        // The V1 samples must come back equal to the values written.
        assertArrayEquals(wave(1000, 100), back.getSignalData("V1"));
        assertEquals("statement SR", back.getDiagnosis().getAllDiagnosisStatements().get(0).getStatement());
        assertEquals("72.5", back.getMeasurements().get("HR").toString());
        assertEquals("global", back.getMeasurements().get("HR").getCaliperName());
        // The casts to ECGLead and ECGQA reach getLeadQA and getTotalQA; the loaded lead carries a
        // QA total of 1.0.
        assertEquals(1.0, ((ECGQA) ((ECGLead) back.getLead("I")).getLeadQA()).getTotalQA(), 0.0);
    }

    @Test
    public void deidentifyingAFolderTwiceMasksTheNamesBothTimes() throws Exception {
        File dir = tmp_.newFolder("ecgs");
        new XMLWriter().print(sampleECG(), new File(dir, "a.xml").getPath());
        new XMLWriter().print(sampleECG(), new File(dir, "b.xml").getPath());
        // Running twice on the same folder must mask the names both times; the ID staying "12345"
        // shows this call leaves the ID unmasked.
        XMLECGUtil.deidentifyECGs(dir.getPath());
        XMLECGUtil.deidentifyECGs(dir.getPath());
        for (String name : new String[] {"a.xml", "b.xml"}) {
            ECG ecg = load(new File(dir, name));
            assertEquals("fn", ecg.getFirstName());
            assertEquals("ln", ecg.getLastName());
            assertEquals("12345", ecg.getID());
        }
    }
}
