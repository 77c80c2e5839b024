package com.norrador.ecg.util;

import com.norrador.util.LongComparator;

/**
 * Orders beat times, earliest first.
 */
public class BeatTimeComparator extends LongComparator {
}
