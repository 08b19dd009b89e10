package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map that AudioCacheService registered under a file's name to that file. Answers SAVED
 * or ERROR with the request's extras.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/**
	 * The savers are started with startForegroundService, so from O on they must go to the
	 * foreground at once. The channel is the one AudioCacheService creates.
	 */
	static void showNotification(Service service) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.build());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		showNotification(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.FILENAME");
		AudioCacheMap cache = AudioCacheService.getCache(filename);
		String result = "ERROR";
		if (cache != null) {
			try {
				cache.save(this, filename);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.Quatevel.Romanticos.kpop.AudioCacheSaver.broadcast." + result).putExtras(intent));
	}
}
