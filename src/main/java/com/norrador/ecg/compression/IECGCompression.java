package com.norrador.ecg.compression;

/**
 * Turns samples into the text of a signalData element and back.
 */
public interface IECGCompression {

    public String getCompressedString(int[] samples, String delimiter);

    public int[] getDecompressString(String text, String delimiter);
}
