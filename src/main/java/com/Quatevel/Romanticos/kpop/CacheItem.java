package com.Quatevel.Romanticos.kpop;

/**
 * One entry of an AudioCacheMap: where the item's copy is, whether it is complete, and its download
 * status.
 */
public class CacheItem {
	public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

	private static final CacheItem EMPTY = new CacheItem();

	public String path = "";
	public boolean cached;
	public int progress;
	public Status status = Status.READY;

	/**
	 * The shared item returned for an item that no map holds.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}
}
