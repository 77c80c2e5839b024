package com.norrador.ecg;

import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.measurements.IQrstFeatureList;

/**
 * One beat family: its MIT annotation code, averaged beat, measurements and member beats.
 */
public interface IFamilyPortrait {

    public int getFamilyAnnotation();

    public int[] getSignalData() throws ECGDataNotAvailableException;

    public int getSampleRate();

    public int getResolution();

    public IQrstFeatureList getMeasurements();

    public long[] getChildrenList();
}
