/*
 * Tests for the ECG data classes. Signals, averaged beats and template beats are built from int
 * arrays, and their DOM document and root are wrapped in a second object, so every checked value
 * is parsed back from the XML. Lead quality scores are compared on synthetic waves from
 * ECGTest.wave. The three command-line mains are run on a temporary sample file, and the XML they
 * write is inspected.
 */
package com.norrador.xml.ecg.datamodel;

import static org.junit.Assert.*;

import com.norrador.math.IPoint3D;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Signals, leads with their quality assessment, and averaged and template beats.
 */
public class SignalTest {

    /**
     * Each test gets a fresh directory, removed afterwards; samples() and the main-program test
     * write their files there.
     */
    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    /**
     * Mixed signs and a final jump from -100 to 7 make the DIFF encoding produce differences as
     * large as 107.
     */
    private static final int[] BEAT = {12, -3, 40, 41, 39, -100, 7};

    /**
     * Builds the signal, checks its text, then reads it back through a wrapper. getBeatAt(2, 3)
     * takes indices 2 to 4, giving 40, 41, 39. getAutoFillBeatAt(-1, 3) takes indices -1 to 1,
     * padding the missing index with 0. The 7 samples give a duration of 28 ms.
     */
    private static void assertReadBack(String format, String text) throws Exception {
        ECGSignal signal = new ECGSignal("CCSI:signalData", BEAT, 5, 250, format, ",");
        assertEquals(text, signal.getTextElementValue());
        ECGSignal wrapped = new ECGSignal(signal.getDocument(), signal.getRoot());
        assertArrayEquals(BEAT, wrapped.getSignalData());
        assertArrayEquals(new int[] {40, 41, 39}, wrapped.getBeatAt(2, 3));
        assertArrayEquals(new int[] {0, 12, -3}, wrapped.getAutoFillBeatAt(-1, 3));
        assertEquals(28, wrapped.getDurationInMS());
    }

    @Test
    public void defaultSignalReadsBackFromItsText() throws Exception {
        assertReadBack("DEFAULT", "12,-3,40,41,39,-100,7");
    }

    @Test
    public void diffSignalReadsBackFromItsText() throws Exception {
        // The first value is stored as is, and each later one as the change from its predecessor:
        // -3-12=-15, 40+3=43, 41-40=1, 39-41=-2, -100-39=-139, 7+100=107.
        assertReadBack("DIFF", "12,-15,43,1,-2,-139,107");
    }

    @Test
    public void beatOutsideTheSignalIsRefused() throws Exception {
        // Start 5 with length 3 needs indices 5 to 7, but BEAT ends at index 6. The exception
        // message begins with the class and method name.
        ECGSignal signal = new ECGSignal(BEAT);
        ECGSignal wrapped = new ECGSignal(signal.getDocument(), signal.getRoot());
        try {
            wrapped.getBeatAt(5, 3);
            fail("beat past the end");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("ECGSignal::getBeatAt"));
        }
    }

    @Test
    public void signalSetAgainKeepsItsCountAndOtherElementsTheirOwn() throws Exception {
        ECGSignal signal = new ECGSignal(BEAT);
        ECGSignal other = new ECGSignal(new int[] {7, 8, 9});
        // The Element overload reads samples from another object's root, not only from this
        // object's own.
        assertArrayEquals(new int[] {7, 8, 9}, signal.getSignalData(other.getRoot()));
        // A shorter array must also update the stored sample count, here to 2.
        signal.setSignalData(new int[] {1, 2});
        assertEquals(2, signal.getNumberOfSamples());
        assertArrayEquals(new int[] {1, 2}, signal.getSignalData());
    }

    @Test
    public void averagedAndTemplateBeatsReadBack() throws Exception {
        // The arguments are label, samples, fiducial, sample rate and resolution, as the getters
        // below confirm.
        AveragedBeat beat = new AveragedBeat("N1", BEAT, 3, 250, 10);
        AveragedBeat wrapped = new AveragedBeat(beat.getDocument(), beat.getRoot());
        assertArrayEquals(BEAT, wrapped.getSignalData());
        assertEquals(3, wrapped.getFiducial());
        assertEquals(250, wrapped.getSampleRate());
        assertEquals(10, wrapped.getResolution());
        assertEquals("N1", wrapped.getLabel());

        // The arguments are samples, AOD width and adjust width.
        TemplateBeat template = new TemplateBeat(BEAT, 25, 4);
        TemplateBeat twrapped = new TemplateBeat(template.getDocument(), template.getRoot());
        assertArrayEquals(BEAT, twrapped.getData());
        assertEquals(25, twrapped.getAODWidth());
        assertEquals(4, twrapped.getAdjustWidth());
    }

    @Test
    public void emptyTemplateBeatTakesItsData() throws Exception {
        TemplateBeat template = new TemplateBeat();
        assertEquals("CCSI:templateData", template.getRoot().getNodeName());
        assertEquals(0, template.getAODWidth());
        // The second setData replaces the first with a longer array, so stale content from the
        // shorter one must not remain.
        template.setData(new int[] {1, 2, 3});
        template.setData(BEAT);
        assertArrayEquals(BEAT, template.getData());
    }

    /**
     * getLeadQA is cast, so this helper only works when the lead's QA object is an ECGQA.
     */
    private static ECGQA qa(ECGLead lead) {
        return (ECGQA) lead.getLeadQA();
    }

    @Test
    public void cleanLeadScoresHigherThanANoisyOne() throws Exception {
        int[] clean = ECGTest.wave(1250, 200);
        ECGLead lead = new ECGLead("II", clean, "clean");
        ECGQA cleanqa = qa(lead);
        assertEquals(1.0, cleanqa.getTotalQA(), 0.0);
        // Each trend holds one value per segment; three values mean the 1250 samples were cut into
        // three segments.
        assertEquals(3, cleanqa.getSignalEnergy().length);
        assertEquals(3, cleanqa.getHighFrequencyNoise().length);
        assertEquals(3, cleanqa.getBaselineWander().length);
        assertEquals(3, cleanqa.getSNR().length);
        assertEquals(0.0, cleanqa.getBaselineWander()[0], 0.0);
        // Per segment, SNR is signal energy divided by high-frequency noise.
        assertEquals(cleanqa.getSignalEnergy()[0] / cleanqa.getHighFrequencyNoise()[0], cleanqa.getSNR()[0], 1e-9);
        Element qanode = lead.getElement("CCSI:snrQA");
        assertEquals("1.0", qanode.getAttribute("SEGMENT_LENGTH"));
        assertEquals("s", qanode.getAttribute("SEGMENT_LENGTH_UNITS"));

        int[] noisy = clean.clone();
        // Alternating +300 and -300 adds noise at the highest frequency the samples can hold.
        for (int i = 0; i < noisy.length; i++)
            noisy[i] += (i % 2 == 0) ? 300 : -300;
        ECGQA noisyqa = qa(new ECGLead("II", noisy, "noisy"));
        assertTrue(noisyqa.getTotalQA() < cleanqa.getTotalQA());
        assertTrue(noisyqa.getHiFreqStrength() > cleanqa.getHiFreqStrength());
    }

    @Test
    public void qualityMeasuresFollowTheirDefinitions() throws Exception {
        // one second at 4 sps, 2 uV/LSB: {0, 10, 0, 10} then a last, shorter segment {50, 50}
        int[] samples = {0, 10, 0, 10, 50, 50};
        ECGLead lead = new ECGLead("CCSI:leadData", "X", samples, 4, 2, null, "DEFAULT", ",");
        ECGQA qa = qa(lead);
        // The second segment has zero noise, and its SNR comes out as 0 rather than from a
        // division by zero. The first segment gives 10 / 20 = 0.5.
        assertArrayEquals(new double[] {10.0, 0.0}, qa.getSignalEnergy(), 1e-9);
        assertArrayEquals(new double[] {20.0, 0.0}, qa.getHighFrequencyNoise(), 1e-9);
        assertArrayEquals(new double[] {0.0, 90.0}, qa.getBaselineWander(), 1e-9);
        assertArrayEquals(new double[] {0.5, 0.0}, qa.getSNR(), 1e-9);
        assertEquals(0.0, qa.getTotalQA(), 0.0);
    }

    @Test
    public void qaTrendSetterWritesWhatTheGetterReads() throws Exception {
        ECGQA qa = qa(new ECGLead("I", ECGTest.wave(500, 100), null));
        qa.setSNR(java.util.Arrays.asList(2.5, 0.5));
        assertArrayEquals(new double[] {2.5, 0.5}, qa.getSNR(), 0.0);
        qa.setBaselineWander(java.util.Arrays.asList(1.0));
        assertArrayEquals(new double[] {1.0}, qa.getBaselineWander(), 0.0);
        // NUMSEGMENTS stays 2 after a one-value baseline-wander write, so each trend element keeps
        // its own count.
        assertEquals("2", qa.getChildElement("CCSI:snrQA").getAttribute("NUMSEGMENTS"));
    }

    @Test
    public void leadPositionComesFromTheLabel() throws Exception {
        // A known label maps to a non-zero position; the unrecognised "Q9" falls back to the
        // origin.
        IPoint3D v1 = new ECGLead("V1", ECGTest.wave(10, 1), null).getLeadPosition();
        assertTrue(v1.getX() != 0.0 || v1.getY() != 0.0 || v1.getZ() != 0.0);
        IPoint3D unknown = new ECGLead("Q9", ECGTest.wave(10, 1), null).getLeadPosition();
        assertEquals(0.0, Math.abs(unknown.getX()) + Math.abs(unknown.getY()) + Math.abs(unknown.getZ()), 0.0);
    }

    /**
     * Writes 1000 wave samples, one per line, as input for the mains.
     */
    private File samples() throws Exception {
        File f = tmp_.newFile("samples.txt");
        FileWriter w = new FileWriter(f);
        for (int s : ECGTest.wave(1000, 200))
            w.write(s + "\n");
        w.close();
        return f;
    }

    @Test
    public void programsWriteSignalsAndLeads() throws Exception {
        File in = samples();
        File signal = new File(tmp_.getRoot(), "signal.xml");
        File lead = new File(tmp_.getRoot(), "lead.xml");
        File qa = new File(tmp_.getRoot(), "qa.xml");
        // Each main takes an input path and an output path.
        ECGSignal.main(new String[] {in.getPath(), signal.getPath()});
        ECGLead.main(new String[] {in.getPath(), lead.getPath()});
        ECGQA.main(new String[] {in.getPath(), qa.getPath()});
        String text = new String(Files.readAllBytes(signal.toPath()));
        assertTrue(text.contains("<CCSI:signalData") && text.contains(">0,3,5,8,"));
        // The ECGQA program writes exactly the same bytes as the ECGSignal program.
        assertEquals(text, new String(Files.readAllBytes(qa.toPath())));
        text = new String(Files.readAllBytes(lead.toPath()));
        // The lead output must carry the position, the QA element with a global score of 1.0, and
        // the same samples, which begin 0,3,5,8.
        assertTrue(text.contains("<CCSI:leadPosition") && text.contains("<CCSI:ecgQA GLOBAL_QA=\"1.0\"")
                   && text.contains("<CCSI:signalData") && text.contains(">0,3,5,8,"));
    }
}
