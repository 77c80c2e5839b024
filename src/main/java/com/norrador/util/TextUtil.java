package com.norrador.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on a literal delimiter.
 */
public class TextUtil {

    /**
     * Returns the parts between delimiters in order, empty parts included: "1,,3" with ","
     * gives "1", "", "3".
     */
    public static List<String> parseString(String text, String delimiter) throws IllegalArgumentException {
        if (text == null || delimiter == null || delimiter.length() == 0)
            throw new IllegalArgumentException("TextUtil::parseString - null text or delimiter");
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int idx;
        while ((idx = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, idx));
            start = idx + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts;
    }
}
