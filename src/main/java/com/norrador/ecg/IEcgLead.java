package com.norrador.ecg;

import com.norrador.ecg.exceptions.ECGDataNotAvailableException;

/**
 * One lead of an ECG: its label, samples and family album.
 */
public interface IEcgLead {

    public int[] getSignalData() throws ECGDataNotAvailableException;

    public String getLeadLabel();

    public IFamilyAlbum getAlbum();
}
