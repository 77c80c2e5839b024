package com.norrador.signalprocess;

import com.norrador.util.IDataElement;

import java.util.Map;

/**
 * An algorithm run over the samples of a signal, set up through named properties, that
 * returns its results by name.
 */
public interface ISignalProcessAlgorithm {

    public void setProperty(String name, String value);

    public Map<String, IDataElement> execute(int[] samples);
}
