/*
 * Keeps features in a LinkedHashMap keyed by getID. Adding a single feature or a whole list goes
 * through the same put, so a feature replaces any earlier one with the same ID.
 */
package com.norrador.measurements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Measurements keyed by ID, in the order they were added.
 */
public class QrstFeatureList implements IQrstFeatureList {

    /**
     * A LinkedHashMap keeps a replaced ID in its first position, so replacing "QT" leaves the
     * order unchanged.
     */
    private Map<String, IQrstFeature> features_ = new LinkedHashMap<String, IQrstFeature>();

    public void add(IQrstFeature feature) {
        if (feature == null)
            throw new IllegalArgumentException("QrstFeatureList::add - null feature");
        features_.put(feature.getID(), feature);
    }

    public void add(IQrstFeatureList features) {
        if (features == null)
            throw new IllegalArgumentException("QrstFeatureList::add - null feature list");
        // getIDs here returns a copy, so adding a list to itself just replaces each entry with
        // itself.
        for (String id : features.getIDs())
            add(features.get(id));
    }

    public int size() { return features_.size(); }

    /**
     * A new list each call, so callers cannot change the map's keys through it.
     */
    public List<String> getIDs() { return new ArrayList<String>(features_.keySet()); }

    public IQrstFeature get(String id) { return features_.get(id); }

    /**
     * Prints one line per feature: ID, value and units.
     */
    public void list() {
        // A feature without units prints "null" after its value.
        for (IQrstFeature feature : features_.values())
            System.out.println(feature.getID() + " = " + feature + " " + feature.getUnits());
    }
}
