package com.norrador.ecg;

/**
 * A beat at a time, with its MIT annotation code and an optional note.
 */
public interface IBeatAnnotation {

    public long getBeatTime();

    public int getBeatCode();

    public String getBeatLabelString();

    public String getBeatName();

    public String getBeatNote();
}
