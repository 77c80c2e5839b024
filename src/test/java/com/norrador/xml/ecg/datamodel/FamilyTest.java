/*
 * Covers FamilyPortrait, a beat template with its annotation code, child beat times and
 * measurements, and FamilyAlbum, which groups portraits under a root element. Also covers
 * buildFamilyAlbum, where ECGLead hands a lead and its beats to an IAlgorithmService supplied by
 * the caller and the ECG then reads the resulting album. portrait() builds portraits that all
 * share the five-sample BEAT, and AlbumGenerator makes one family per beat code.
 */
package com.norrador.xml.ecg.datamodel;

import static org.junit.Assert.*;

import com.norrador.ecg.BeatAnnotation;
import com.norrador.ecg.BeatAnnotationList;
import com.norrador.ecg.IBeatAnnotation;
import com.norrador.ecg.IFamilyAlbum;
import com.norrador.ecg.IFamilyPortrait;
import com.norrador.ecg.analysis.IAlgorithmService;
import com.norrador.measurements.QrstFeature;
import com.norrador.measurements.QrstFeatureList;
import com.norrador.util.IDataElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Family portraits and albums, and the album of a lead.
 */
public class FamilyTest {

    private static final int[] BEAT = {0, 5, 40, -20, 3};

    /**
     * Each portrait gets the ID "0" and the shared BEAT; children are added only when given, so
     * portrait(5) has no child list at all.
     */
    private static FamilyPortrait portrait(int code, long... children) throws Exception {
        FamilyPortrait p = new FamilyPortrait("0", code, BEAT);
        if (children.length > 0)
            p.addChildrenList(children);
        return p;
    }

    @Test
    public void portraitKeepsItsBeatChildrenAndMeasurements() throws Exception {
        // The child times include a duplicate 100; the list reads back sorted without it as {100,
        // 500, 900}.
        FamilyPortrait p = portrait(5, 900L, 100L, 500L, 100L);
        QrstFeatureList mmx = new QrstFeatureList();
        mmx.add(new QrstFeature(null, "QRSd", 120, "ms"));
        p.addMeasurement(mmx);
        assertEquals(5, p.getFamilyAnnotation());
        assertEquals("Premature ventricular contraction", p.getFamilyAnnotationName());
        assertEquals('V', p.getFamilyAnnotationLabel());
        assertArrayEquals(BEAT, p.getSignalData());
        assertEquals(200, p.getFiducial());
        assertArrayEquals(new long[] {100L, 500L, 900L}, p.getChildrenList());
        assertEquals("120", p.getMeasurements().get("QRSd").toString());
    }

    @Test
    public void albumOfTwoPortraitsGivesBeatsInTimeOrder() throws Exception {
        FamilyPortrait normal = portrait(1, 100L, 900L);
        FamilyPortrait pvc = portrait(5, 500L);
        QrstFeatureList mmx = new QrstFeatureList();
        mmx.add(new QrstFeature(null, "QRSd", 90, "ms"));
        normal.addMeasurement(mmx);
        // The album starts with the normal portrait, and addPortrait at index 1 adds the PVC under
        // the album's own root.
        FamilyAlbum album = new FamilyAlbum(normal);
        album.addPortrait(album.getRoot(), 1, pvc);
        assertEquals(2, album.numberOfFamilies());
        assertArrayEquals(BEAT, album.firstPortrait().getSignalData());
        // The album's measurements come from its first portrait, the normal one with QRSd 90.
        assertEquals("90", album.getMeasurements().get("QRSd").toString());
        List<IBeatAnnotation> beats = album.getBeatAnnotations().getAnnotationList();
        // Child times of both portraits are merged and sorted by time: 100 (code 1), 500 (code 5),
        // 900 (code 1).
        assertEquals(3, beats.size());
        assertEquals(100L, beats.get(0).getBeatTime());
        assertEquals(500L, beats.get(1).getBeatTime());
        assertEquals(5, beats.get(1).getBeatCode());
        assertEquals(900L, beats.get(2).getBeatTime());
    }

    @Test
    public void albumMethodsUseTheRootTheyAreGiven() throws Exception {
        FamilyAlbum album = new FamilyAlbum(portrait(1, 100L));
        // other is a new leadAlbum element in the album's document, not placed under the album's
        // root.
        Element other = album.getDocument().createElement("CCSI:leadAlbum");
        album.addPortrait(other, 0, portrait(9, 300L));
        FamilyPortrait pvc = portrait(5, 500L);
        QrstFeatureList mmx = new QrstFeatureList();
        mmx.add(new QrstFeature(null, "QRSd", 140, "ms"));
        pvc.addMeasurement(mmx);
        TreeSet<IFamilyPortrait> set = new TreeSet<IFamilyPortrait>(Comparator.comparingInt(IFamilyPortrait::getFamilyAnnotation));
        set.add(pvc);
        // After the set form, other counts one family whose measurements and beats are the PVC's,
        // so the code-9 portrait added first no longer counts; the set form replaces other's
        // contents.
        album.addPortrait(other, set);
        // The album's own root is untouched by calls made on other and still holds one family.
        assertEquals(1, album.numberOfFamilies());
        assertEquals(1, album.numberOfFamilies(other));
        assertEquals("140", album.getMeasurements(other).get("QRSd").toString());
        List<IBeatAnnotation> beats = album.getBeatAnnotations(other).getAnnotationList();
        assertEquals(1, beats.size());
        assertEquals(500L, beats.get(0).getBeatTime());
    }

    @Test
    public void portraitWithoutChildrenGoesIntoAnAlbum() throws Exception {
        FamilyAlbum album = new FamilyAlbum(portrait(5));
        assertEquals(1, album.numberOfFamilies());
        assertEquals("Premature ventricular contraction", ((FamilyPortrait) album.firstPortrait()).getFamilyAnnotationName());
        // A portrait with no children still joins an album, and its child list stays null.
        assertNull(album.firstPortrait().getChildrenList());
    }

    /** The caller's album generator: one family per annotation code, from the given beats. */
    private static class AlbumGenerator implements IAlgorithmService {
        /**
         * Set by setData and read by service, so setData must run before service.
         */
        ECGLead lead_;
        BeatAnnotationList beats_;
        Properties properties_;
        /**
         * Holds the album after a successful service run; null before that or after a failed one.
         */
        Object results_;

        /**
         * Only the lead key and the QRS annotation key are stored; any other key is ignored.
         */
        public void setData(String key, IDataElement data) {
            if (key.equals("service.data.type.lead"))
                lead_ = (ECGLead) data.getDataObject();
            else if (key.equals("service.data.type.annotations.qrs"))
                beats_ = (BeatAnnotationList) data.getDataObject();
        }

        /**
         * Kept so the test can check the properties buildFamilyAlbum passes in.
         */
        public void setProperties(Properties properties) { properties_ = properties; }

        /**
         * Collects the distinct beat codes in ascending order, then builds one portrait per code
         * with all of that code's beat times as children. Any exception turns into a false return,
         * so a failure reaches the caller only as false.
         */
        public boolean service() {
            try {
                TreeSet<Integer> codes = new TreeSet<Integer>();
                for (IBeatAnnotation b : beats_.getAnnotationList())
                    codes.add(b.getBeatCode());
                FamilyAlbum album = new FamilyAlbum();
                int id = 0;
                for (int code : codes) {
                    List<Long> times = new ArrayList<Long>();
                    for (IBeatAnnotation b : beats_.getAnnotationList())
                        if (b.getBeatCode() == code)
                            times.add(b.getBeatTime());
                    FamilyPortrait p = new FamilyPortrait("" + id, code,
                        lead_.getBeatAt((int) (long) times.get(0) - 2, 5));
                    long[] children = new long[times.size()];
                    for (int i = 0; i < children.length; i++)
                        children[i] = times.get(i);
                    p.addChildrenList(children);
                    // IDs rise by one per code, so with codes 1 and 5 the portraits get IDs 0 and
                    // 1 in code order.
                    album.addPortrait(album.getRoot(), id++, p);
                }
                results_ = album;
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public Object getResults() { return results_; }
    }

    @Test
    public void leadAlbumBuiltByTheCallersGeneratorIsReadThroughTheECG() throws Exception {
        ECG ecg = new ECG();
        int[] samples = ECGTest.wave(1000, 200);
        ecg.setSignalData("II", samples);
        ECGLead lead = (ECGLead) ecg.getLead("II");
        BeatAnnotationList beats = new BeatAnnotationList();
        // Three beats with codes 1, 5 and 1 give two families, code 1 with two beats and code 5
        // with one.
        beats.add(new BeatAnnotation(125, 1));
        beats.add(new BeatAnnotation(375, 5));
        beats.add(new BeatAnnotation(625, 1));
        AlbumGenerator generator = new AlbumGenerator();
        lead.buildFamilyAlbum(generator, beats);
        // buildFamilyAlbum hands the generator properties with the beat code set to "1".
        assertEquals("1", generator.properties_.getProperty("ccsi.analysis.services.saecg.beat.code"));
        IFamilyAlbum album = ecg.getLeadAlbum("II");
        assertEquals(2, album.numberOfFamilies());
        // The dominant portrait is the code-1 family, whose template is samples 123 to 127 and
        // whose children are the two code-1 beats.
        IFamilyPortrait dominant = ecg.getDominantPortrait("II");
        assertEquals(1, dominant.getFamilyAnnotation());
        assertArrayEquals(lead.getBeatAt(123, 5), dominant.getSignalData());
        assertArrayEquals(new long[] {125L, 625L}, dominant.getChildrenList());
    }
}
