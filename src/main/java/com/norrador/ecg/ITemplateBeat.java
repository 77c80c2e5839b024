package com.norrador.ecg;

/**
 * A template beat, the average of a beat cluster.
 */
public interface ITemplateBeat {
}
