package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of one cache file, keyed by item (the track's URL). The methods are synchronized,
 * because the helper services use a map on their worker threads while AudioCacheService changes it
 * on the main thread.
 */
public class AudioCacheMap {
	/**
	 * Told when the map deletes the file of an entry on its own to keep within its size.
	 */
	public interface DeleteListener {
		void onDelete(String fromUri, String toPath, boolean deleted);
	}

	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	/**
	 * Download directory of every map; AudioCacheService sets it in onCreate.
	 */
	static String directory = "";

	StatusListener statusListener;
	DeleteListener deleteListener;
	private final int size;
	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

	/**
	 * size is the most complete copies kept; the oldest beyond it are deleted.
	 */
	public AudioCacheMap(int size, DeleteListener deleteListener) {
		this.size = size;
		this.deleteListener = deleteListener;
	}

	private CacheItem item(String item) {
		CacheItem cacheItem = items.get(item);
		if (cacheItem == null) {
			cacheItem = new CacheItem();
			items.put(item, cacheItem);
		}
		return cacheItem;
	}

	public synchronized void setStatus(String item, CacheItem.Status status) {
		item(item).status = status;
		if (statusListener != null) {
			statusListener.onStatusChanged(item, status);
		}
	}

	public synchronized void setProgressStatus(String item, int progress, CacheItem.Status status) {
		item(item).progress = progress;
		setStatus(item, status);
	}

	public synchronized void setProgress(String item, int progress) {
		item(item).progress = progress;
	}

	public synchronized void setPath(String item, String path) {
		item(item).path = path;
	}

	/**
	 * true marks a complete copy at the item's path.
	 */
	public synchronized void setCacheFlag(String item, boolean cached) {
		item(item).cached = cached;
		int count = 0;
		for (CacheItem cacheItem : items.values()) {
			if (cacheItem.cached) {
				count++;
			}
		}
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem cacheItem = entry.getValue();
			if (count > size && cacheItem.cached && !entry.getKey().equals(item)) {
				cacheItem.cached = false;
				cacheItem.status = CacheItem.Status.READY;
				count--;
				boolean deleted = new File(cacheItem.path).delete();
				if (deleteListener != null) {
					deleteListener.onDelete(entry.getKey(), cacheItem.path, deleted);
				}
			}
		}
	}

	public synchronized boolean hasItem(String item) {
		return items.containsKey(item);
	}

	public synchronized boolean isCached(String item) {
		CacheItem cacheItem = items.get(item);
		return cacheItem != null && cacheItem.cached;
	}

	public synchronized CacheItem getItem(String item) {
		CacheItem cacheItem = items.get(item);
		return cacheItem != null ? cacheItem : CacheItem.empty();
	}

	public synchronized CacheItem.Status getStatus(String item) {
		CacheItem cacheItem = items.get(item);
		return cacheItem != null ? cacheItem.status : null;
	}

	public synchronized String getItemPath(String item) {
		return getItem(item).path;
	}

	/**
	 * The local file's URI when the item is cached, else the item itself.
	 */
	public synchronized String getItemUri(String item) {
		return isCached(item) ? Uri.fromFile(new File(getItemPath(item))).toString() : item;
	}

	public String getDirectory() {
		return directory;
	}

	/**
	 * The file in the directory that the item is downloaded to. The downloader writes it only once
	 * the copy is complete.
	 */
	public String getPartialPath(String item) {
		return new File(directory, Integer.toHexString(item.hashCode()) + "_" + URLUtil.guessFileName(item, null, null)).getPath();
	}

	/**
	 * Copies the other map's entries into this one; for an item both hold, the other's entry wins.
	 */
	public void mergeFrom(AudioCacheMap other) {
		Map<String, CacheItem> entries;
		synchronized (other) {
			entries = new LinkedHashMap<>(other.items);
		}
		synchronized (this) {
			items.putAll(entries);
		}
	}

	/**
	 * Writes the entries to the app's file filename through a temporary file.
	 */
	synchronized void save(Context context, String filename) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename + ".tmp", Context.MODE_PRIVATE)))) {
			out.writeInt(items.size());
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeUTF(entry.getValue().path);
				out.writeBoolean(entry.getValue().cached);
				out.writeUTF(entry.getValue().status.name());
			}
		}
		if (!context.getFileStreamPath(filename + ".tmp").renameTo(context.getFileStreamPath(filename))) {
			throw new IOException("Unable to write " + filename);
		}
	}

	/**
	 * Reads the app's file filename into a new map; FileNotFoundException when there is none.
	 */
	static AudioCacheMap load(Context context, String filename) throws IOException {
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem cacheItem = map.item(in.readUTF());
				cacheItem.path = in.readUTF();
				cacheItem.cached = in.readBoolean();
				cacheItem.status = CacheItem.Status.valueOf(in.readUTF());
			}
		}
		return map;
	}
}
