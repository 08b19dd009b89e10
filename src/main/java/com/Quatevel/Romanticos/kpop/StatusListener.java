package com.Quatevel.Romanticos.kpop;

/**
 * Told of each status change of an entry of an AudioCacheMap, on the thread that made it.
 */
public interface StatusListener {
	void onStatusChanged(String item, CacheItem.Status status);
}
