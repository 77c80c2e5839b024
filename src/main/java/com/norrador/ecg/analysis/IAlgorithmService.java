package com.norrador.ecg.analysis;

import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.InsufficientDataException;
import com.norrador.util.IDataElement;

import java.util.Properties;

/**
 * An analysis handed in by the caller: it takes named data and properties, runs, and gives its
 * results.
 */
public interface IAlgorithmService {

    public void setData(String key, IDataElement data);

    public void setProperties(Properties properties);

    public boolean service() throws AlgorithmExecutionException, InsufficientDataException;

    public Object getResults();
}
