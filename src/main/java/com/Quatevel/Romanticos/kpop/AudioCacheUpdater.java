package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Records a download made for a cache file that is no longer selected: marks the item downloaded at
 * its path in that file's map (the registered one, else the file's content) and saves the file.
 * Answers SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AudioCacheSaver.showNotification(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.AUDIO_CACHE_FILENAME");
		String item = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.KEY");
		String result = "SAVED";
		try {
			AudioCacheMap cache = AudioCacheService.getCache(filename);
			if (cache == null) {
				try {
					cache = AudioCacheMap.load(this, filename);
				} catch (FileNotFoundException e) {
					cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
				}
			}
			cache.setPath(item, intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.PATH"));
			cache.setCacheFlag(item, true);
			cache.setStatus(item, CacheItem.Status.DOWNLOADED);
			cache.save(this, filename);
		} catch (Exception e) {
			e.printStackTrace();
			result = "ERROR";
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.Quatevel.Romanticos.kpop.AudioCacheUpdater.broadcast." + result).putExtras(intent));
	}
}
