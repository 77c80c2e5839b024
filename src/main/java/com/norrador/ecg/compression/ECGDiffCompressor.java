package com.norrador.ecg.compression;

/**
 * DIFF format: the first sample, then each sample's difference from the one before, written as
 * the FULL format writes samples; reading sums them back.
 */
public class ECGDiffCompressor implements IECGCompression {

    private ECGFullCompressor full_ = new ECGFullCompressor();

    public String getCompressedString(int[] samples, String delimiter) {
        if (samples == null)
            throw new IllegalArgumentException("ECGDiffCompressor::getCompressedString - null samples");
        int[] diffs = new int[samples.length];
        for (int i = 0; i < samples.length; i++)
            diffs[i] = (i == 0) ? samples[0] : samples[i] - samples[i - 1];
        return full_.getCompressedString(diffs, delimiter);
    }

    public int[] getDecompressString(String text, String delimiter) {
        int[] samples = full_.getDecompressString(text, delimiter);
        for (int i = 1; i < samples.length; i++)
            samples[i] += samples[i - 1];
        return samples;
    }
}
