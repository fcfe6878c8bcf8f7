/*
 * Holds a station's tracks together with the playback position and the settings that the service
 * and the screens share. Navigation only changes currentIndex. moveToNext and moveToPrevious
 * compute the new index from the item count, playbackOrder and repeatMode, and the item accessors
 * turn any index outside the list into null. The whole object travels as a Parcel, with enums
 * written by name and items written through AudioItem.CREATOR. writeToParcel and the Parcel
 * constructor have to keep the same field order.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Ordered list of AudioItems with its own current index, playback order, repeat mode and the
 * playback state copied from the service. The id is the path given to the builder
 * ("RadioNNNNN/radio_playlist_289377_295341_NNNNN"), which is also the asset folder. Built by
 * PlaylistExpander, saved and loaded by PlaylistFile, rebuilt from a Parcel by PlaylistCreator.
 */
public class Playlist implements Parcelable {

    private static final String TAG = "Playlist";

    /**
     * Parcel looks up this public static field to rebuild a Playlist, and PlaylistCreator supplies
     * the instances.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    /** Current index meaning "no track". */
    static final int NO_TRACK = -1;

    private static final Random random = new Random();

    /**
     * getTracks hands out only a read-only view, so code outside the package cannot change this
     * list through it.
     */
    final List<AudioItem> items = new ArrayList<AudioItem>();
    String id;
    String title;
    String description;
    String imageUrl;
    String link;
    String author;
    String category;
    String date;
    String type;
    int flags;
    String ownerClass;
    PlaylistSource source;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Stays null until a sync copies the service's state in, and readEnum also restores a
     * parcelled null as null.
     */
    PlaybackState playbackState;
    /**
     * Starts as NO_TRACK; the constructor sets it to 0 whenever there is at least one item.
     */
    int currentIndex = NO_TRACK;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        if (items != null) {
            // The items are copied into this playlist's own list, so later changes to the caller's
            // list do not reach it. A null list gives an empty playlist.
            this.items.addAll(items);
        }
        // Example: three items start at index 0, and no items start at -1.
        currentIndex = this.items.isEmpty() ? NO_TRACK : 0;
    }

    /** The byte only tells this constructor apart; PlaylistCreator calls it. */
    Playlist(Parcel in, byte unused) {
        // Fields are read in exactly the order writeToParcel writes them. A change on one side has
        // to be mirrored on the other, or every later field is read from the wrong position.
        id = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        link = in.readString();
        author = in.readString();
        category = in.readString();
        date = in.readString();
        type = in.readString();
        flags = in.readInt();
        ownerClass = in.readString();
        source = readEnum(in, PlaylistSource.class);
        playbackOrder = readEnum(in, PlaybackOrder.class);
        repeatMode = readEnum(in, RepeatMode.class);
        playbackState = readEnum(in, PlaybackState.class);
        currentIndex = in.readInt();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    /**
     * True when any entry of the types array names a playlist ("playlist") that has a file entry,
     * i.e. the station's list has to be expanded by its manager before it can be shown in full.
     */
    static boolean isExpandable(Context ctx, int typesResId, int filesResId) {
        Resources res = ctx.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        // The loop stops at the shorter array, so extra entries in either are ignored. Example:
        // with 3 types and 2 files, only indices 0 and 1 are checked.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // A null or empty file name does not count, even when its type is a playlist.
            if (TrackType.fromValue(types[i]) == TrackType.PLAYLIST && files[i] != null && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Called before the screens compare their playlist with the service's; logs only. */
    static void validateState() {
        // Writes one debug log line and nothing else; no state is checked or changed.
        Log.d(TAG, "comparing playlists");
    }

    public String getId() {
        return id;
    }

    /** The asset folder of the items whose URI is an asset file name. */
    public String getFolder() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    /** Class name of the screen this playlist belongs to. */
    public String getOwnerClass() {
        return ownerClass;
    }

    public PlaylistSource getSource() {
        return source;
    }

    /** The items, read-only. */
    public List<AudioItem> getTracks() {
        // The view follows later changes to items but throws on any attempt to change it.
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    /** The item at index, or null for an index outside the list. */
    public AudioItem getItem(int index) {
        // The bounds check makes -1 (NO_TRACK) or any other out-of-range index return null instead
        // of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** URI of the item at index, or null for an index outside the list. */
    public String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // There is no bounds check, so any int is stored; the index-based getters then return null
        // for an invalid value.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // The validity check stops NO_TRACK from matching itself, so isCurrentIndex(-1) is false
        // even when there is no current track.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        // The lookup goes through List.indexOf and therefore through AudioItem's equals.
        return item != null ? items.indexOf(item) : NO_TRACK;
    }

    /** Index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        if (uri != null) {
            for (int i = 0; i < items.size(); i++) {
                // Calling equals on the argument means an item with a null URI is skipped rather
                // than causing an exception.
                if (uri.equals(items.get(i).getUri())) {
                    return i;
                }
            }
        }
        return NO_TRACK;
    }

    /**
     * Steps back one track, from the first to the last; with no current track it goes to the
     * last. The order and repeat mode do not change the step back.
     */
    public void moveToPrevious() {
        int size = items.size();
        if (size == 0) {
            currentIndex = NO_TRACK;
        } else if (currentIndex <= 0 || currentIndex >= size) {
            currentIndex = size - 1;
        } else {
            currentIndex--;
        }
    }

    /**
     * Moves to the next track. A track that ended (AUTOMATIC) with repeat ONE_TRACK stays current.
     * In SHUFFLE order another track is picked at random. In SEQUENTIAL order the index moves on
     * by one; past the last track it wraps to the first, except after an AUTOMATIC advance with
     * repeat OFF, where the list is done and the index becomes -1.
     */
    public void moveToNext(AdvanceMode mode) {
        int size = items.size();
        if (size == 0) {
            currentIndex = NO_TRACK;
            return;
        }
        // Repeat ONE_TRACK holds only for an automatic advance with a valid current track; any
        // other mode still moves on.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        // A playlist with a single track never shuffles; it falls through to the sequential step
        // below.
        if (playbackOrder == PlaybackOrder.SHUFFLE && size > 1) {
            // The draw covers size - 1 slots, and draws at or past the current index move up by
            // one, so the current track is never picked again. Example: with size 4 and index 1, a
            // draw of 0 stays 0, while draws of 1 and 2 become 2 and 3. With no valid current
            // index the draw is used as it is, from 0 to size - 2.
            int next = random.nextInt(size - 1);
            if (isValidIndex(currentIndex) && next >= currentIndex) {
                next++;
            }
            currentIndex = next;
            return;
        }
        int next = currentIndex + 1;
        if (next < 0 || next >= size) {
            // Example: with size 3 and index 2, an AUTOMATIC advance with repeat OFF gives -1; any
            // other mode or repeat mode gives 0. From -1 the next index is 0.
            next = (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF) ? NO_TRACK : 0;
        }
        currentIndex = next;
    }

    public PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    public void setPlaybackOrder(PlaybackOrder playbackOrder) {
        this.playbackOrder = playbackOrder;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** The service's state, copied in when the screen syncs its playlist with the service. */
    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /** Both are built from the same path (id), e.g. a saved or expanded copy of this list. */
    public boolean isSamePlaylist(Playlist other) {
        // Playlists are compared by id, not by content, so two lists built from the same path
        // count as the same even when their items differ. A null id matches only this very object.
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /** True only for this very object. */
    public boolean isSameInstance(Object other) {
        return other == this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(link);
        out.writeString(author);
        out.writeString(category);
        out.writeString(date);
        out.writeString(type);
        // this.flags is needed because the parameter flags hides the field of the same name.
        out.writeInt(this.flags);
        out.writeString(ownerClass);
        writeEnum(out, source);
        writeEnum(out, playbackOrder);
        writeEnum(out, repeatMode);
        writeEnum(out, playbackState);
        out.writeInt(currentIndex);
        // Items go last and are written with their own writeToParcel, matching readTypedList with
        // AudioItem.CREATOR on the reading side.
        out.writeTypedList(items);
    }

    private static void writeEnum(Parcel out, Enum<?> value) {
        // Writing the name lets a null value travel as a null string.
        out.writeString(value != null ? value.name() : null);
    }

    private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> cls) {
        String name = in.readString();
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant of cls.
        return name != null ? Enum.valueOf(cls, name) : null;
    }
}
