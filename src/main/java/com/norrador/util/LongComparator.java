/*
 * Orders boxed longs by value; BeatTimeComparator inherits this.
 */
package com.norrador.util;

import java.util.Comparator;

/**
 * Orders Long values numerically.
 */
public class LongComparator implements Comparator<Long> {

    public int compare(Long a, Long b) {
        // Long.compare, unlike subtraction, cannot overflow.
        return Long.compare(a.longValue(), b.longValue());
    }
}
