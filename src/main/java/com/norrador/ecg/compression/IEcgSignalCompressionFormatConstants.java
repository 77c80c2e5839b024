package com.norrador.ecg.compression;

/**
 * Constants of the signal compression formats.
 */
public interface IEcgSignalCompressionFormatConstants {
}
