package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Reads a cache file into a new map and registers it with AudioCacheService under the file's name.
 * Answers LOADED, FILE_NOT_FOUND or ERROR, each with the request's extras.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.FILENAME");
		String result = "LOADED";
		try {
			AudioCacheService.registerCache(filename, AudioCacheMap.load(this, filename));
		} catch (FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (Exception e) {
			// an unreadable or damaged file
			e.printStackTrace();
			result = "ERROR";
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.Quatevel.Romanticos.kpop.AudioCacheLoader.broadcast." + result).putExtras(intent));
	}
}
