package com.norrador.measurements;

import java.util.List;

/**
 * Measurements keyed by ID, in the order they were added. A feature with an ID already held
 * replaces the one before it.
 */
public interface IQrstFeatureList {

    public void add(IQrstFeature feature);

    public void add(IQrstFeatureList features);

    public int size();

    public List<String> getIDs();

    public IQrstFeature get(String id);

    public void list();
}
