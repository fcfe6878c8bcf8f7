/*
 * Collects playlist fields through chained setters and a growing track list, then build() turns
 * them into a Playlist in one step. setTracks, setTrackResources and addTracks only append, so
 * tracks come out in the order the calls were made. A volatile state field runs from PENDING
 * through RUNNING to FINISHED, FAILED or CANCELLED. setState is the only step that moves it, and
 * it never moves it away from CANCELLED. addTracks and fetchEntries check the state on every pass,
 * so a cancel stops both loops early.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builder of a Playlist. On the screen side it makes the station's list from its four string
 * arrays (setTrackResources), with no network. On the manager side addTracks does the same on the
 * worker thread and replaces every "playlist" entry by the streams of the .pls or .m3u it points
 * at, fetched over HTTP; cancel() may come from another thread and wins over the result. build()
 * returns null when the job was cancelled or a playlist could not be fetched or read.
 */
public class PlaylistExpander {

    /**
     * The connect timeout and the read timeout are set separately, each to 15 s.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String author;
    private String category;
    private String date;
    private String type;
    private int flags;
    private String ownerClass;
    private PlaylistSource source;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Stays NO_TRACK unless setCurrentIndex supplies an index that build finds valid.
     */
    private int currentIndex = Playlist.NO_TRACK;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    /**
     * It is volatile, so a cancel() from another thread is seen by the loops in addTracks and
     * fetchEntries without taking a lock.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** Screen side: the id comes from setPath. */
    public PlaylistExpander(Context context) {
        this.context = context;
    }

    /** Manager side: id and title of the playlist being expanded. */
    public PlaylistExpander(String id, String title) {
        this.context = null;
        this.id = id;
        this.title = title;
    }

    /** The playlist's id and asset folder, "RadioNNNNN/radio_playlist_289377_295341_NNNNN". */
    public PlaylistExpander setPath(String path) {
        this.id = path;
        return this;
    }

    /** Adds one item per entry of the four arrays, without expanding any entry. */
    public PlaylistExpander setTrackResources(Context ctx, int filesResId, int titlesResId,
                                              int descriptionsResId, int typesResId) {
        Resources res = ctx.getResources();
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descriptions = res.getStringArray(descriptionsResId);
        String[] types = res.getStringArray(typesResId);
        // The files array sets the number of items, and at() gives null for the shorter arrays.
        // With 3 files and 2 titles, the third item has a null title.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), typeOf(at(types, i), files[i])));
        }
        return this;
    }

    public PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlaybackOrder(PlaybackOrder playbackOrder) {
        this.playbackOrder = playbackOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Class name of the screen the playlist belongs to. */
    public PlaylistExpander setOwnerClass(String className) {
        this.ownerClass = className;
        return this;
    }

    public PlaylistExpander setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setLink(String link) {
        this.link = link;
        return this;
    }

    public PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander setDate(String date) {
        this.date = date;
        return this;
    }

    public PlaylistExpander setType(String type) {
        this.type = type;
        return this;
    }

    public PlaylistExpander setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /** Tracks that go ahead of the ones added afterwards. */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        // The list is appended to the tracks already held, so a second call adds more. A null list
        // is ignored.
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        return this;
    }

    /** Current index of the built playlist, used when it is a valid index there. */
    public PlaylistExpander setCurrentIndex(int index) {
        this.currentIndex = index;
        return this;
    }

    /**
     * Adds one item per entry of the four parallel arrays; an entry of type "playlist" is fetched
     * and replaced by the streams it lists. Blocks on the network: worker thread only. A fetch or
     * read failure marks the job FAILED and stops it.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // A cancelled job returns at once and adds nothing.
        if (!setState(TaskState.RUNNING)) {
            return this;
        }
        // The state is checked before each entry, so a cancel or a FAILED stops the loop before
        // the next fetch. Items already added stay in tracks, but build then returns null.
        for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
            TrackType trackType = typeOf(at(types, i), files[i]);
            if (trackType == TrackType.PLAYLIST) {
                try {
                    List<AudioItem> entries = fetchEntries(files[i], at(titles, i), at(descriptions, i));
                    // A fetched playlist with no usable entries, such as a .pls without any FileN
                    // lines, marks the job FAILED just as a network error does.
                    if (entries.isEmpty()) {
                        setState(TaskState.FAILED);
                    } else {
                        tracks.addAll(entries);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setState(TaskState.FAILED);
                }
            } else {
                tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), trackType));
            }
        }
        return this;
    }

    /** The playlist, or null when the job was cancelled or failed. */
    public Playlist build() {
        // PENDING counts as done, so the screen side, which never calls addTracks, still gets a
        // playlist. FAILED and CANCELLED are left as they are, and the check below turns them into
        // null.
        if (state == TaskState.PENDING || state == TaskState.RUNNING) {
            setState(TaskState.FINISHED);
        }
        if (state != TaskState.FINISHED) {
            return null;
        }
        Playlist playlist = new Playlist(id, title, tracks);
        playlist.description = description;
        playlist.imageUrl = imageUrl;
        playlist.link = link;
        playlist.author = author;
        playlist.category = category;
        playlist.date = date;
        playlist.type = type;
        playlist.flags = flags;
        playlist.ownerClass = ownerClass;
        playlist.source = source;
        playlist.playbackOrder = playbackOrder;
        playlist.repeatMode = repeatMode;
        // An out-of-range index is ignored, and the playlist keeps the index it starts with.
        if (playlist.isValidIndex(currentIndex)) {
            playlist.currentIndex = currentIndex;
        }
        return playlist;
    }

    /** May be called from any thread; a running fetch stops at its next line. */
    public void cancel() {
        // Writes without the lock. setState refuses to replace CANCELLED, so later steps inside
        // the job cannot undo the cancel.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** Moves to the new state unless the job was cancelled; false if it was. */
    private synchronized boolean setState(TaskState newState) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = newState;
        return true;
    }

    /**
     * Fetches a .pls or .m3u playlist and makes one stream item per entry, entries resolved
     * against the playlist's URL. An entry without its own title takes the given one.
     */
    private List<AudioItem> fetchEntries(String playlistUrl, String defaultTitle, String description) throws IOException {
        List<String> lines = new ArrayList<String>();
        HttpURLConnection connection = (HttpURLConnection) new URL(playlistUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request. Any code other than 200 becomes an IOException,
            // which addTracks turns into FAILED.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + playlistUrl);
            }
            // The reader is closed in the inner finally, before the outer finally disconnects.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                // Reading stops as soon as the state leaves RUNNING. The lines read so far are
                // still parsed, but the cancelled job's result is dropped by build.
                while (state == TaskState.RUNNING && (line = reader.readLine()) != null) {
                    lines.add(line.trim());
                }
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }

        List<AudioItem> items = new ArrayList<AudioItem>();
        // Lines are trimmed, so the header still matches with spaces around it. Only these two
        // spellings pick the .pls branch. Anything else, such as "[PLAYLIST]", is read as .m3u.
        if (lines.contains("[playlist]") || lines.contains("[Playlist]")) {
            // .pls: FileN=url, TitleN=title
            Map<Integer, String> urls = new TreeMap<Integer, String>();
            Map<Integer, String> titles = new TreeMap<Integer, String>();
            for (String line : lines) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    String key = line.substring(0, eq).trim().toLowerCase();
                    String value = line.substring(eq + 1).trim();
                    if (key.startsWith("file") && isNumber(key.substring(4))) {
                        urls.put(Integer.valueOf(key.substring(4)), value);
                    } else if (key.startsWith("title") && isNumber(key.substring(5))) {
                        titles.put(Integer.valueOf(key.substring(5)), value);
                    }
                }
            }
            // A TreeMap walks the numbers in order, so File10 comes after File2. A TitleN with no
            // FileN makes no item, and a FileN with no TitleN takes the default title.
            for (Map.Entry<Integer, String> entry : urls.entrySet()) {
                addEntry(items, entry.getValue(), titles.get(entry.getKey()), playlistUrl, defaultTitle, description);
            }
        } else {
            // .m3u: one location per line, "#EXTINF:length,title" before it
            String entryTitle = null;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // "#EXTINF:-1,Morning Show" gives "Morning Show". Without a comma the title is
                    // null and the default title is used.
                    entryTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    addEntry(items, line, entryTitle, playlistUrl, defaultTitle, description);
                    // The title is reset so that an EXTINF line names only the next location.
                    entryTitle = null;
                }
            }
        }
        return items;
    }

    private static void addEntry(List<AudioItem> items, String location, String entryTitle, String playlistUrl,
                                 String defaultTitle, String description) {
        String uri = NetUtils.resolveUrl(location, playlistUrl);
        // An entry whose resolved URI is empty is dropped instead of becoming an item.
        if (uri.length() > 0) {
            String itemTitle = (entryTitle != null && entryTitle.length() > 0) ? entryTitle : defaultTitle;
            items.add(new AudioItem(uri, itemTitle, description, TrackType.STREAM));
        }
    }

    private static boolean isNumber(String s) {
        // An empty suffix fails the test, so a bare "File=" key is not taken as an entry.
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String at(String[] values, int index) {
        // A null array, or one shorter than files, gives null for that index.
        return (values != null && index < values.length) ? values[index] : null;
    }

    /** The named type; an unknown type string counts as a stream for a URL and as an asset otherwise. */
    private static TrackType typeOf(String typeValue, String file) {
        TrackType trackType = TrackType.fromValue(typeValue);
        if (trackType == null) {
            trackType = (file != null && file.contains("://")) ? TrackType.STREAM : TrackType.ASSET;
        }
        return trackType;
    }
}
