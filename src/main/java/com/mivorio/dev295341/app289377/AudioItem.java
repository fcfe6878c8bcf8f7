/*
 * An immutable track value: all fields are final and are set once, either by the constructors or
 * from a Parcel read in the same order writeToParcel uses. Code that asks whether two items are
 * the same track uses isSameTrack, which compares URI, title and type but ignores description,
 * artist, album and year. The track type drives the predicates used elsewhere: ASSET is resolved
 * under the playlist folder, FILE may be downloaded, and any non-asset type is shared by its URI.
 */
package com.mivorio.dev295341.app289377;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a stream or file URL, or a file name under the playlist's
 * asset folder), its texts and its track type. Parcelable, since items travel in intents and in
 * saved instance state.
 */
public class AudioItem implements Parcelable {

    /**
     * Android looks up this static field by its name CREATOR to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    /**
     * May be null, as in empty(); every type predicate then returns false.
     */
    private final TrackType trackType;

    public AudioItem(String uri, String title, String description, TrackType trackType) {
        // The four-argument form leaves artist, album and year null.
        this(uri, title, description, null, null, null, trackType);
    }

    public AudioItem(String uri, String title, String description, String artist, String album,
                     String year, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = trackType;
    }

    private AudioItem(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them; changing one side alone
        // shifts every later field.
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        String type = in.readString();
        // A null name restores a null type; a name that TrackType lacks throws
        // IllegalArgumentException from valueOf.
        trackType = type != null ? TrackType.valueOf(type) : null;
    }

    /** An item with no fields set, standing for "nothing playing"; it is the same track as no real item. */
    public static AudioItem empty() {
        // Each call makes a new object, so isSameTrack(empty(), empty()) is false: the URIs are
        // null and the two instances differ.
        return new AudioItem(null, null, null, null);
    }

    /**
     * Null-safe: true for the same instance, else when both are present and have the same URI,
     * title and track type. An item without a URI is only the same track as itself.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        // A null title matches only a null title. Example: the same URI and title with types FILE
        // and ASSET gives false.
        return a.uri != null && a.uri.equals(b.uri)
                && (a.title == null ? b.title == null : a.title.equals(b.title))
                && a.trackType == b.trackType;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    /** A remote audio file, which may be downloaded to the cache. */
    public boolean isDownloadable() {
        return trackType == TrackType.FILE;
    }

    /** The URI is a file name inside the playlist's asset folder. */
    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** The URI means something outside the app (a URL), so share and now-playing texts append it. */
    public boolean shouldShareUri() {
        // A null type is not shared, like ASSET.
        return trackType != null && trackType != TrackType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        // The type travels by name, and null is written as null.
        out.writeString(trackType != null ? trackType.name() : null);
    }

    @Override
    public String toString() {
        // A null URI prints as "null" through String.valueOf.
        return title != null ? title : String.valueOf(uri);
    }
}
