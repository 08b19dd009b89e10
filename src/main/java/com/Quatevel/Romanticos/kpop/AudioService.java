/*
 * Media playback service driven only by start intents. PLAY drops any current player, prepares a
 * new one asynchronously and starts it once prepared, while an ongoing notification shows the
 * title. UPDATE rewrites that notification only while a player exists. STOP, or a failed data
 * source, releases the player, cancels the notification and stops the service. The playlist field
 * is static and is set by whichever manager called last.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the app's audio: PLAY plays the stream or file at EXTRA_URL, UPDATE puts new text into the
 * playback notification, STOP ends playback. The playlist managers tell it of the playlist it
 * plays from.
 */
public class AudioService extends Service {
	public static final String ACTION_PLAY = "com.Quatevel.Romanticos.kpop.AudioService.action.PLAY";
	public static final String ACTION_UPDATE = "com.Quatevel.Romanticos.kpop.AudioService.action.UPDATE";
	public static final String ACTION_STOP = "com.Quatevel.Romanticos.kpop.AudioService.action.STOP";
	public static final String EXTRA_URL = "com.Quatevel.Romanticos.kpop.AudioService.extra.URL";
	public static final String EXTRA_TITLE = "com.Quatevel.Romanticos.kpop.AudioService.extra.TITLE";
	public static final String EXTRA_TEXT = "com.Quatevel.Romanticos.kpop.AudioService.extra.TEXT";
	/**
	 * Playback notification channel, created on each showNotification from O on.
	 */
	private static final String CHANNEL_ID = "playback";
	/**
	 * One fixed id, so each update replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * The playlist played from: the one last loaded or expanded.
	 */
	static volatile Playlist playlist;

	/**
	 * At most one player at a time; null when nothing plays.
	 */
	private MediaPlayer player;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		// A null intent or an unknown action matches no branch and does nothing.
		if (ACTION_PLAY.equals(action)) {
			// Frees the previous player first, so a new PLAY never overlaps the old one.
			release();
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once, so playback starts here once the source is ready.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			try {
				player.setDataSource(intent.getStringExtra(EXTRA_URL));
				player.prepareAsync();
				// Shown before preparing finishes, with the fixed now-playing text.
				showNotification(intent.getStringExtra(EXTRA_TITLE), getString(R.string.now_playing));
			} catch (IOException e) {
				// Setting the source failed, so the player is freed, the notification removed and
				// the service stopped.
				stopPlayback();
			}
		} else if (ACTION_UPDATE.equals(action) && player != null) {
			showNotification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT));
		} else if (ACTION_STOP.equals(action)) {
			stopPlayback();
		}
		// Not restarted by the system if it is killed.
		return START_NOT_STICKY;
	}

	private void showNotification(String title, String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.playback), NotificationManager.IMPORTANCE_LOW));
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(true)
				.build());
	}

	private void stopPlayback() {
		release();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		stopSelf();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
