/*
 * Gives each MIT-BIH beat annotation code a name and a one-character label through two arrays
 * indexed by the code. BeatAnnotation implements this interface to turn its code into text. Each
 * array checks its own bounds there, so both arrays must keep the same length and order.
 */
package com.norrador.ecg;

/**
 * Names and one-letter labels of the MIT-BIH beat annotation codes, indexed by code.
 */
public interface IMITAnnotationConstants {

    /**
     * Holds 42 entries, codes 0 to 41; for example, code 5 is "Premature ventricular contraction".
     */
    public static final String[] ANNOT_NAMES = {
        "Not a QRS", "Normal beat", "Left bundle branch block beat",
        "Right bundle branch block beat", "Aberrated atrial premature beat",
        "Premature ventricular contraction", "Fusion of ventricular and normal beat",
        "Nodal (junctional) premature beat", "Atrial premature beat",
        "Premature or ectopic supraventricular beat", "Ventricular escape beat",
        "Nodal (junctional) escape beat", "Paced beat", "Unclassifiable beat",
        "Signal quality change", "Unused", "Isolated QRS-like artifact", "Unused",
        "ST change", "T-wave change", "Systole", "Diastole", "Comment annotation",
        "Measurement annotation", "P-wave peak", "Left or right bundle branch block",
        "Non-conducted pacer spike", "T-wave peak", "Rhythm change", "U-wave peak",
        "Learning", "Ventricular flutter wave", "Start of ventricular flutter",
        "End of ventricular flutter", "Atrial escape beat", "Supraventricular escape beat",
        "Link to external data", "Non-conducted P-wave", "Fusion of paced and normal beat",
        "Waveform onset", "Waveform end", "R-on-T premature ventricular contraction"
    };

    /**
     * Holds one label per entry of ANNOT_NAMES, so code 5 gives 'V'. Codes 0, 15 and 17 have a
     * blank label.
     */
    public static final char[] ANNOT_LABELS = {
        ' ', 'N', 'L', 'R', 'a', 'V', 'F', 'J', 'A', 'S', 'E', 'j', '/', 'Q', '~', ' ', '|', ' ',
        's', 'T', '*', 'D', '"', '=', 'p', 'B', '^', 't', '+', 'u', '?', '!', '[', ']', 'e', 'n',
        '@', 'x', 'f', '(', ')', 'r'
    };
}
