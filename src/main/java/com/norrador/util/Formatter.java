package com.norrador.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with java.text patterns such as "MM/dd/yyyy H:m:s", and numbers for
 * the value placeholders of diagnostic criteria.
 */
public class Formatter {

    public static Date stringToDate(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static double parseNumber(String text) throws NumberFormatException {
        if (text == null)
            throw new NumberFormatException("Formatter::parseNumber - null text");
        return Double.parseDouble(text.trim());
    }

    /**
     * fmt is the text between the two '%' of a placeholder, e.g. "*3.0*": the digits "W.D"
     * between the '*' markers give the field width and the number of decimals, so 72 gives
     * " 72". A missing width or decimal count leaves it to the default.
     */
    public static String format(double value, String fmt) throws IllegalArgumentException {
        if (fmt == null)
            throw new IllegalArgumentException("Formatter::format - null format");
        int first = fmt.indexOf('*');
        int last = fmt.lastIndexOf('*');
        String spec = (first >= 0 && last > first) ? fmt.substring(first + 1, last) : fmt;
        int dot = spec.indexOf('.');
        String width = dot < 0 ? spec : spec.substring(0, dot);
        String decimals = dot < 0 ? "" : spec.substring(dot + 1);
        StringBuilder jfmt = new StringBuilder("%");
        if (width.length() > 0 && Integer.parseInt(width) > 0)
            jfmt.append(Integer.parseInt(width));
        if (decimals.length() > 0)
            jfmt.append('.').append(Integer.parseInt(decimals));
        return String.format(jfmt.append('f').toString(), value);
    }
}
