/*
 * Parses one subtitle timestamp into milliseconds, checking the whole trimmed string against a
 * pattern before splitting it.
 */
package com.meldatia.app.iplaypro;

/**
 * A subtitle time. The only format read is "hh:mm:ss,ms", as in "00:01:02,500"; the millisecond
 * part is a fraction of a second, so "00:01:02,50" is 62500 ms as well.
 */
public class VideoTime {
    private int mseconds;

    public VideoTime(String format, String value) throws VideoFatalParsingException {
        if (!"hh:mm:ss,ms".equals(format)) {
            throw new VideoFatalParsingException("Unknown time format: " + format);
        }
        if (value == null || !value.trim().matches("\\d+:\\d\\d:\\d\\d,\\d{1,3}")) {
            throw new VideoFatalParsingException("Bad time: " + value);
        }
        String[] parts = value.trim().split("[:,]");
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);
        int s = Integer.parseInt(parts[2]);
        // Padding with zeros and keeping three digits reads the part as a fraction of a second:
        // "5" becomes 500 and "123" stays 123.
        int ms = Integer.parseInt((parts[3] + "00").substring(0, 3));
        if (m > 59 || s > 59) {
            throw new VideoFatalParsingException("Bad time: " + value);
        }
        // For "01:02:03,4": ((1 * 60 + 2) * 60 + 3) * 1000 + 400 = 3723400.
        mseconds = ((h * 60 + m) * 60 + s) * 1000 + ms;
    }

    public int getMseconds() {
        return mseconds;
    }
}
