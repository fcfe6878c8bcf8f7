/*
 * Immutable holder of six tag strings. Instances are built through TrackMetadataBuilder or taken
 * as the shared all-null instance from empty().
 */
package com.mivorio.dev295341.app289377;

/**
 * the tags of an audio file or asset, as TrackMetadataBuilder collects them; a missing tag is null
 */
public final class TrackMetadata {
    /**
     * One instance is returned by every empty() call. Its fields are final, so no caller can
     * change it.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so code outside this package can obtain instances only through empty().
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** no tags at all, what a failed read gives */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        // The year is a raw string; no parsing or range check happens here.
        return year;
    }

    /** in milliseconds, as the retriever gives it */
    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }
}
