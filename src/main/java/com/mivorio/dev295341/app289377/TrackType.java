/*
 * Maps the track_types strings to four kinds, matching them while ignoring case and surrounding
 * spaces. STREAM and PLAYLIST are grouped together as live.
 */
package com.mivorio.dev295341.app289377;

/**
 * Kind of a track, one constant per string of the RadioNNNNN_track_types arrays: "asset" (a file
 * under the playlist's asset folder), "stream" (a live stream URL), "playlist" (a .pls or .m3u URL
 * that the manager expands into its streams) and "file" (a remote audio file that may be
 * downloaded).
 */
public enum TrackType {
    ASSET("asset"),
    STREAM("stream"),
    PLAYLIST("playlist"),
    FILE("file");

    /**
     * The exact string compared in fromValue; it is private, so only the enum itself uses it.
     */
    private final String value;

    TrackType(String value) {
        this.value = value;
    }

    /** Live streams cannot be downloaded, cached or set as ringtones. */
    public boolean isLiveStream() {
        return this == STREAM || this == PLAYLIST;
    }

    /** The type named by a track_types string, or null for an unknown string. */
    public static TrackType fromValue(String value) {
        if (value != null) {
            for (TrackType type : values()) {
                // The input is trimmed on each pass, so " Stream " still gives STREAM. A null
                // input skips the loop and returns null.
                if (type.value.equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        return null;
    }
}
