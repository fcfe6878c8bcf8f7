/*
 * Immutable holder for the seven comma-separated values of a stream status page, built only by
 * parse or taken from the shared empty instance. parse finds the text between the first <body> and
 * the following </body>, ignoring tag case. It splits that text into six integers and a title, and
 * returns null rather than throwing on any mismatch.
 */
package com.mivorio.dev295341.app289377;

import java.util.Locale;

/**
 * the SHOUTcast status line of a stream's /7.html:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
 */
public final class StreamMetadata {
    /**
     * Shared instance with every number 0 and an empty title; empty() returns this same object on
     * each call.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** the "no stream data" marker, compared by reference */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * parses the body of a /7.html page; the song title keeps any commas it holds. Returns null
     * when the page holds no such status line.
     */
    static StreamMetadata parse(String page) {
        // Lower-casing is only for finding the tags; the substring is taken from page, so the
        // title keeps its case.
        String lower = page.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        // Searching from start + 1 finds a closing tag after the opening one. When start is -1,
        // the search covers the whole page, but the check below still returns null.
        int end = lower.indexOf("</body>", start + 1);
        if (start < 0 || end < 0) {
            return null;
        }
        // The limit of 7 splits at the first six commas only, so "12,1,30,100,20,128,A, B" gives
        // six numbers and the title "A, B".
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // Numbers are trimmed before parsing, the title is kept untrimmed, and a non-number in
            // any of the six fields gives null.
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the server has no source (offline) */
    public int getStreamStatus() {
        return streamStatus;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /** in kbps */
    public int getBitrate() {
        return bitrate;
    }

    /** never null */
    public String getSongTitle() {
        return songTitle;
    }
}
