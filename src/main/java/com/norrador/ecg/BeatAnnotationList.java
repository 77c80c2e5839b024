/*
 * Collects beat annotations in an ArrayList, rejecting null, and appends another list's
 * annotations after the ones already held.
 */
package com.norrador.ecg;

import java.util.ArrayList;
import java.util.List;

/**
 * Beat annotations in the order added; times are sample numbers.
 */
public class BeatAnnotationList implements IBeatAnnotationList {

    private List<IBeatAnnotation> annotations_ = new ArrayList<IBeatAnnotation>();

    public void add(IBeatAnnotation annotation) {
        if (annotation == null)
            throw new IllegalArgumentException("BeatAnnotationList::add - null annotation");
        annotations_.add(annotation);
    }

    public void add(IBeatAnnotationList annotations) {
        if (annotations == null)
            throw new IllegalArgumentException("BeatAnnotationList::add - null annotation list");
        // Duplicates are kept, so adding the same list twice holds each of its annotations twice.
        annotations_.addAll(annotations.getAnnotationList());
    }

    /**
     * Returns the list itself, so changes made through it change this list.
     */
    public List<IBeatAnnotation> getAnnotationList() { return annotations_; }

    /**
     * Fixed false: the times held here are sample numbers.
     */
    public boolean isTimeInMS() { return false; }

    public int size() { return annotations_.size(); }
}
