package com.norrador.ecg;

import java.util.List;

/**
 * Beat annotations in order; their times are sample numbers unless isTimeInMS is true.
 */
public interface IBeatAnnotationList {

    public void add(IBeatAnnotationList annotations);

    public List<IBeatAnnotation> getAnnotationList();

    public boolean isTimeInMS();

    public int size();
}
