package com.norrador.ecg;

/**
 * A beat annotation; its label and name come from IMITAnnotationConstants.
 */
public class BeatAnnotation implements IBeatAnnotation, IMITAnnotationConstants {

    private long time_;
    private int code_;
    private String note_;

    public BeatAnnotation(long time, int code, String note) {
        time_ = time;
        code_ = code;
        note_ = note;
    }
    public BeatAnnotation(long time, int code) {
        this(time, code, null);
    }

    public long getBeatTime() { return time_; }

    public int getBeatCode() { return code_; }

    /**
     * A code outside the table gives "X", as FamilyPortrait does for its label.
     */
    public String getBeatLabelString() {
        if (code_ >= 0 && code_ < ANNOT_LABELS.length)
            return String.valueOf(ANNOT_LABELS[code_]);
        return "X";
    }

    /**
     * A code outside the table gives the name of code 0.
     */
    public String getBeatName() {
        if (code_ >= 0 && code_ < ANNOT_NAMES.length)
            return ANNOT_NAMES[code_];
        return ANNOT_NAMES[0];
    }

    public String getBeatNote() { return note_; }
}
