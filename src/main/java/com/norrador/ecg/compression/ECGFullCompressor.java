/*
 * Writes samples as delimited decimal text and parses that text back into an int array.
 * ECGDiffCompressor writes and reads its differences through this class, so both formats parse
 * text the same way.
 */
package com.norrador.ecg.compression;

import com.norrador.util.TextUtil;

import java.util.List;

/**
 * FULL format: each sample as a decimal integer, joined by the delimiter, so {12, -3, 40}
 * with "," gives "12,-3,40". A null delimiter reads as ",".
 */
public class ECGFullCompressor implements IECGCompression {

    public String getCompressedString(int[] samples, String delimiter) {
        if (samples == null)
            throw new IllegalArgumentException("ECGFullCompressor::getCompressedString - null samples");
        String delim = (delimiter == null) ? "," : delimiter;
        // Only an initial capacity of four characters per sample; the builder grows as needed.
        StringBuilder text = new StringBuilder(samples.length * 4);
        for (int i = 0; i < samples.length; i++) {
            // The delimiter goes only between samples, so an empty array gives "" and a single
            // sample has no delimiter.
            if (i > 0)
                text.append(delim);
            text.append(samples[i]);
        }
        return text.toString();
    }

    public int[] getDecompressString(String text, String delimiter) {
        if (text == null)
            throw new IllegalArgumentException("ECGFullCompressor::getDecompressString - null text");
        // Blank text gives an empty array, so the empty array round-trips instead of parseInt("")
        // throwing NumberFormatException.
        if (text.trim().length() == 0)
            return new int[0];
        // Empty parts are kept, so "1,,3" or a trailing delimiter makes parseInt throw
        // NumberFormatException.
        List<String> parts = TextUtil.parseString(text, (delimiter == null) ? "," : delimiter);
        int[] samples = new int[parts.size()];
        // Trimming lets "12, -3" parse with delimiter ",".
        for (int i = 0; i < samples.length; i++)
            samples[i] = Integer.parseInt(parts.get(i).trim());
        return samples;
    }
}
