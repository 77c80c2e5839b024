package com.norrador.ecg.signalprocess;

import com.norrador.signalprocess.ISignalProcessAlgorithm;
import com.norrador.util.DataElement;
import com.norrador.util.IDataElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Estimates the quality of a lead from its samples in microvolts, in segments of one second
 * (a last, shorter segment counts too): the signal strength (RMS about the mean), the
 * high-frequency strength (RMS of the differences between neighbouring samples), the baseline
 * wander (how far a segment's mean moved from the previous one) and their SNR (strength over
 * high-frequency strength). The global score is the share of segments whose SNR is at least 1.
 */
public class ECGNoiseEstimator implements ISignalProcessAlgorithm {

    private int samplerate_ = 500;
    private double resolution_ = 5.0;

    /**
     * Reads ecg.signal.samplerate (samples/second) and ecg.signal.resolution (uV/LSB).
     */
    public void setProperty(String name, String value) {
        if ("ecg.signal.samplerate".equals(name))
            samplerate_ = Integer.parseInt(value.trim());
        else if ("ecg.signal.resolution".equals(name))
            resolution_ = Double.parseDouble(value.trim());
    }

    public Map<String, IDataElement> execute(int[] samples) {
        if (samples == null)
            throw new IllegalArgumentException("ECGNoiseEstimator::execute - null samples");
        List<Double> strength = new ArrayList<Double>();
        List<Double> hifreq = new ArrayList<Double>();
        List<Double> wander = new ArrayList<Double>();
        List<Double> snr = new ArrayList<Double>();
        int good = 0;
        double last_mean = 0.0;
        for (int start = 0; start < samples.length; start += samplerate_) {
            int stop = Math.min(start + samplerate_, samples.length);
            double mean = mean(samples, start, stop);
            double s = rms(samples, start, stop, mean);
            double h = diffRms(samples, start, stop);
            strength.add(s);
            hifreq.add(h);
            wander.add(start == 0 ? 0.0 : Math.abs(mean - last_mean));
            double ratio = (h == 0.0) ? 0.0 : s / h;
            snr.add(ratio);
            if (ratio >= 1.0)
                good++;
            last_mean = mean;
        }
        Map<String, IDataElement> qa = new HashMap<String, IDataElement>();
        qa.put("ecg.signal.qa.global", new DataElement(strength.isEmpty() ? 0.0 : (double) good / strength.size()));
        qa.put("ecg.signal.qa.strength", new DataElement(rms(samples, 0, samples.length, mean(samples, 0, samples.length))));
        qa.put("ecg.signal.qa.strength.hifreq", new DataElement(diffRms(samples, 0, samples.length)));
        qa.put("ecg.signal.qa.trend.length", new DataElement(1.0));
        qa.put("ecg.signal.qa.trend.units", new DataElement("s"));
        qa.put("ecg.signal.qa.strength.trend", trend(strength));
        qa.put("ecg.signal.qa.strength.hifreq.trend", trend(hifreq));
        qa.put("ecg.signal.qa.blwander.trend", trend(wander));
        qa.put("ecg.signal.qa.snr.trend", trend(snr));
        return qa;
    }

    private static IDataElement trend(List<Double> values) {
        IDataElement v = new DataElement();
        v.setValue(values);
        return v;
    }

    /** Mean in microvolts of samples[start..stop), 0 when empty. */
    private double mean(int[] samples, int start, int stop) {
        double sum = 0.0;
        for (int i = start; i < stop; i++)
            sum += samples[i] * resolution_;
        return stop > start ? sum / (stop - start) : 0.0;
    }

    /** RMS in microvolts of samples[start..stop) about mean, 0 when empty. */
    private double rms(int[] samples, int start, int stop, double mean) {
        double sum = 0.0;
        for (int i = start; i < stop; i++) {
            double d = samples[i] * resolution_ - mean;
            sum += d * d;
        }
        return stop > start ? Math.sqrt(sum / (stop - start)) : 0.0;
    }

    /** RMS in microvolts of the differences between neighbours in samples[start..stop). */
    private double diffRms(int[] samples, int start, int stop) {
        double sum = 0.0;
        for (int i = start + 1; i < stop; i++) {
            double d = (samples[i] - samples[i - 1]) * resolution_;
            sum += d * d;
        }
        return stop - start > 1 ? Math.sqrt(sum / (stop - start - 1)) : 0.0;
    }
}
