/*
 * Keeps one CacheItem per URL in insertion order. Every setter creates the entry it names, while
 * readers return defaults (an empty item, an empty path, NONE, false) for an unknown URL without
 * adding it. The methods that touch entries are synchronized on the map, so one instance can be
 * shared across threads. There are two encodings: the Parcel form, for intents, and the versioned
 * DataOutputStream form, for files. Both list entries in insertion order but use different field
 * types, and only setStatus notifies the listener.
 */
package com.mivorio.dev295341.app289377;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory track cache, keyed by track URL. It goes to AudioCacheSaver and comes back from
 * AudioCacheLoader as a Parcelable intent extra, and the two write and read it with writeTo and
 * readFrom. Setters create the entry they name. The listener is not saved.
 */
public class AudioCacheMap implements TrackInfoLoader, Parcelable {
	/** First int of a cache file. */
	private static final int FILE_VERSION = 1;

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			// Reads the fields in the exact order writeToParcel writes them; changing one side
			// alone misreads every later field.
			AudioCacheMap map = new AudioCacheMap();
			int size = in.readInt();
			for ( int i = 0; i < size; i++ ) {
				CacheItem item = new CacheItem(in.readString());
				item.localPath = in.readString();
				// The boolean travels as an int, 1 or 0.
				item.cached = in.readInt() != 0;
				// valueOf throws IllegalArgumentException for a name that CacheStatus does not
				// have.
				item.status = CacheStatus.valueOf(in.readString());
				item.position = in.readInt();
				// A repeated URL replaces the earlier entry's value but keeps its first place in
				// the order.
				map.items.put(item.url, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	/**
	 * LinkedHashMap keeps insertion order, so files and parcels list entries in the order their
	 * URLs were first set.
	 */
	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	/**
	 * Part of neither encoding, so a map rebuilt from a parcel or a file starts without a
	 * listener.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Get-or-create, used by every setter: setting one field of an unknown URL adds an entry whose
	 * other fields are as new CacheItem(url) leaves them. It is not synchronized itself; every
	 * caller is.
	 */
	private CacheItem item(String fromUrl) {
		CacheItem item = items.get(fromUrl);
		if ( item == null ) {
			item = new CacheItem(fromUrl);
			items.put(fromUrl, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URL gets CacheItem.empty() rather than null and is not added to the map.
		return (item != null) ? item : CacheItem.empty();
	}

	/**
	 * The app's cache folder on external storage.
	 */
	@Override
	public String getCacheDirectory() {
		// Built from the external storage root, so no Context is needed; the folder is not created
		// here.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev295341.app289377/cache").getAbsolutePath();
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized String getLocalPath(String fromUrl) {
		CacheItem item = items.get(fromUrl);
		return (item != null) ? item.localPath : "";
	}

	@Override
	public String getFileName(String fromUrl) {
		return URLUtil.guessFileName(fromUrl, null, null);
	}

	@Override
	public synchronized boolean isCached(String fromUrl) {
		CacheItem item = items.get(fromUrl);
		return item != null && item.cached;
	}

	@Override
	public synchronized void setPosition(String fromUrl, int pos) {
		item(fromUrl).position = pos;
	}

	@Override
	public synchronized void setPositionAndStatus(String fromUrl, int pos, CacheStatus status) {
		item(fromUrl).position = pos;
		// This goes through setStatus so the listener still hears the change; the position is
		// already stored when the listener runs.
		setStatus(fromUrl, status);
	}

	/**
	 * Tells the listener when the status really changes.
	 */
	@Override
	public synchronized void setStatus(String fromUrl, CacheStatus status) {
		CacheItem item = item(fromUrl);
		// Setting the status a URL already has notifies nobody.
		if ( item.status != status ) {
			item.status = status;
			if ( listener != null ) {
				// The listener runs while this map's lock is held.
				listener.onStatusChanged(fromUrl, status);
			}
		}
	}

	@Override
	public synchronized CacheStatus getStatus(String fromUrl) {
		CacheItem item = items.get(fromUrl);
		// An unknown URL reports NONE.
		return (item != null) ? item.status : CacheStatus.NONE;
	}

	/**
	 * A path in the cache folder named after the URL. A name another URL already uses gets the
	 * hash of this URL in front.
	 */
	@Override
	public synchronized String createLocalPath(String fromUrl) {
		String path = new File(getCacheDirectory(), getFileName(fromUrl)).getAbsolutePath();
		for ( CacheItem item : items.values() ) {
			// A URL's own earlier path does not count as a clash, so asking again for the same URL
			// returns the plain name.
			if ( !item.url.equals(fromUrl) && path.equals(item.localPath) ) {
				return new File(getCacheDirectory(), Integer.toHexString(fromUrl.hashCode()) + "_" + getFileName(fromUrl)).getAbsolutePath();
			}
		}
		return path;
	}

	@Override
	public synchronized void setLocalPath(String fromUrl, String savedPath) {
		item(fromUrl).localPath = savedPath;
	}

	@Override
	public synchronized boolean containsItem(String fromUrl) {
		return items.containsKey(fromUrl);
	}

	@Override
	public synchronized void setCached(String fromUrl, boolean cached) {
		item(fromUrl).cached = cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// The count comes first; createFromParcel uses it as its loop bound.
		out.writeInt(items.size());
		for ( Map.Entry<String, CacheItem> e : items.entrySet() ) {
			CacheItem item = e.getValue();
			out.writeString(item.url);
			// A null path is kept as null in the parcel form.
			out.writeString(item.localPath);
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.status.name());
			out.writeInt(item.position);
		}
	}

	/**
	 * Writes the entries in the cache file format.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The version comes first, so readFrom can reject another format before it reads any
		// entry.
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for ( CacheItem item : items.values() ) {
			out.writeUTF(item.url);
			// writeUTF throws on null, so a missing path is written as ""; after reloading from a
			// file, that entry's path is "" rather than null.
			out.writeUTF(item.localPath != null ? item.localPath : "");
			out.writeBoolean(item.cached);
			// Status is stored by name, so reordering the CacheStatus constants keeps old files
			// readable, while renaming one makes readFrom fail.
			out.writeUTF(item.status.name());
			out.writeInt(item.position);
		}
	}

	/**
	 * Reads a map written by writeTo.
	 * 
	 * @throws IOException for a file in another format.
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		// Any first int other than 1 rejects the whole file before an entry is read.
		if ( in.readInt() != FILE_VERSION ) {
			throw new IOException("Unknown cache file format");
		}
		AudioCacheMap map = new AudioCacheMap();
		int size = in.readInt();
		for ( int i = 0; i < size; i++ ) {
			CacheItem item = new CacheItem(in.readUTF());
			item.localPath = in.readUTF();
			item.cached = in.readBoolean();
			try {
				item.status = CacheStatus.valueOf(in.readUTF());
			}
			catch (IllegalArgumentException e) {
				// Wrapped so callers see only IOException; AudioCacheLoader then broadcasts ERROR.
				throw new IOException("Unknown cache status", e);
			}
			item.position = in.readInt();
			// If a URL appears twice, the later record wins.
			map.items.put(item.url, item);
		}
		return map;
	}
}
