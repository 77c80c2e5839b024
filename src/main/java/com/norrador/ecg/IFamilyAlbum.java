package com.norrador.ecg;

import com.norrador.measurements.IQrstFeatureList;

import java.util.Iterator;

/**
 * The beat families of a lead, the dominant family first.
 */
public interface IFamilyAlbum {

    public int numberOfFamilies();

    public IFamilyPortrait firstPortrait();

    public Iterator<IFamilyPortrait> portraitIterator();

    public IQrstFeatureList getMeasurements();
}
