package com.norrador.ecg.util;

/**
 * How well a beat matches a family.
 */
public interface IEcgMatchInfo {
}
