/*
 * Turns a Playlist and the time it was saved into one JSON object in an app-private file, and
 * reads that object back. toJson and fromJson map every playlist and item field both ways. Enums
 * are written by name() and read back with valueOf. load and save each move the shared state to
 * RUNNING and then to FINISHED or FAILED through setState, which never overwrites CANCELLED. The
 * results in timestamp and playlist are meant to be read once the state is FINISHED.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in the app's files ("RadioNNNNN_playlist.json"), with the
 * time it was saved. Runs on the manager's worker thread; writing CANCELLED into state from
 * another thread stops a load between steps. load throws FileNotFoundException for a missing file
 * and IOException for a read error; unreadable JSON leaves the job FAILED without throwing.
 */
public class PlaylistFile {

    private static final int BUFFER_SIZE = 8192;

    /** PENDING, RUNNING, FINISHED, FAILED or CANCELLED. */
    public volatile TaskState state = TaskState.PENDING;

    /** When the file was saved, in ms since the epoch; set by save and by load. */
    public long timestamp;

    /**
     * Set by the save constructor. load replaces it only when it reaches FINISHED.
     */
    private Playlist playlist;

    /** For a load. */
    public PlaylistFile() {
    }

    /** For a save of this playlist. */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context ctx, String fileName) throws IOException {
        // A job cancelled before it starts returns without touching the file, and the state stays
        // CANCELLED.
        if (!setState(TaskState.RUNNING)) {
            return;
        }
        String text;
        try {
            FileInputStream in = ctx.openFileInput(fileName);
            try {
                text = readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            setState(TaskState.FAILED);
            throw e;
        }
        // readAll returns null only after a cancel. The state is already CANCELLED, and playlist
        // and timestamp are left untouched.
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            long savedAt = json.getLong("timestamp");
            Playlist loaded = fromJson(json.getJSONObject("playlist"));
            // The results are stored only if no cancel arrived during parsing, so a cancelled load
            // changes neither field.
            if (setState(TaskState.FINISHED)) {
                timestamp = savedAt;
                playlist = loaded;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setState(TaskState.FAILED);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setState(TaskState.FAILED);
        }
    }

    public void save(Context ctx, String fileName) throws IOException {
        if (!setState(TaskState.RUNNING)) {
            return;
        }
        // The same moment is written into the file and into timestamp, so the two always match.
        long now = System.currentTimeMillis();
        byte[] data;
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            // org.json's put with a null value removes the key, so null fields are simply absent
            // from the file. string() reads them back as null.
            json.put("playlist", toJson(playlist));
            data = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            setState(TaskState.FAILED);
            throw new IOException(e);
        }
        try {
            FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            setState(TaskState.FAILED);
            throw e;
        }
        // If a cancel arrives during the write, the file is still written and timestamp is still
        // set. setState then keeps CANCELLED.
        timestamp = now;
        setState(TaskState.FINISHED);
    }

    /** The loaded playlist (or the one given to save). */
    public Playlist toPlaylist(Context ctx) {
        return playlist;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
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

    /** The whole stream as UTF-8 text, or null when cancelled while reading. */
    private String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // The cancel is checked after each chunk of at most 8192 bytes. The bytes are decoded only
        // once at the end, so a character split across two chunks is still read whole.
        while ((count = in.read(buffer)) != -1) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    private static JSONObject toJson(Playlist p) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", p.id);
        json.put("title", p.title);
        json.put("description", p.description);
        json.put("imageUrl", p.imageUrl);
        json.put("link", p.link);
        json.put("author", p.author);
        json.put("category", p.category);
        json.put("date", p.date);
        json.put("type", p.type);
        json.put("flags", p.flags);
        json.put("ownerClass", p.ownerClass);
        json.put("source", p.source != null ? p.source.name() : null);
        json.put("playbackOrder", p.playbackOrder != null ? p.playbackOrder.name() : null);
        json.put("repeatMode", p.repeatMode != null ? p.repeatMode.name() : null);
        // The index is saved as it is, and fromJson checks it against the loaded items.
        json.put("currentIndex", p.currentIndex);
        JSONArray items = new JSONArray();
        for (AudioItem item : p.items) {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("uri", item.getUri());
            jsonItem.put("title", item.getTitle());
            jsonItem.put("description", item.getDescription());
            jsonItem.put("artist", item.getArtist());
            jsonItem.put("album", item.getAlbum());
            jsonItem.put("year", item.getYear());
            jsonItem.put("trackType", item.getTrackType() != null ? item.getTrackType().name() : null);
            items.put(jsonItem);
        }
        json.put("items", items);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        JSONArray jsonItems = json.getJSONArray("items");
        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonItem = jsonItems.getJSONObject(i);
            String trackType = string(jsonItem, "trackType");
            items.add(new AudioItem(string(jsonItem, "uri"), string(jsonItem, "title"),
                    string(jsonItem, "description"), string(jsonItem, "artist"), string(jsonItem, "album"),
                    string(jsonItem, "year"), trackType != null ? TrackType.valueOf(trackType) : null));
        }
        Playlist p = new Playlist(string(json, "id"), string(json, "title"), items);
        p.description = string(json, "description");
        p.imageUrl = string(json, "imageUrl");
        p.link = string(json, "link");
        p.author = string(json, "author");
        p.category = string(json, "category");
        p.date = string(json, "date");
        p.type = string(json, "type");
        p.flags = json.optInt("flags");
        p.ownerClass = string(json, "ownerClass");
        String source = string(json, "source");
        p.source = source != null ? PlaylistSource.valueOf(source) : null;
        String order = string(json, "playbackOrder");
        // A missing playbackOrder or repeatMode falls back to SEQUENTIAL or OFF, while a missing
        // source stays null.
        p.playbackOrder = order != null ? PlaybackOrder.valueOf(order) : PlaybackOrder.SEQUENTIAL;
        String repeat = string(json, "repeatMode");
        p.repeatMode = repeat != null ? RepeatMode.valueOf(repeat) : RepeatMode.OFF;
        // An absent index reads as NO_TRACK. An index that is not valid for the loaded items
        // leaves the value the playlist starts with.
        int index = json.optInt("currentIndex", Playlist.NO_TRACK);
        p.currentIndex = p.isValidIndex(index) ? index : p.currentIndex;
        return p;
    }

    /** The string under name, or null when it is absent or JSON null. */
    private static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}
