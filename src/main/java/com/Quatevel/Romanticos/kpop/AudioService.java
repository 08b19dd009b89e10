package com.Quatevel.Romanticos.kpop;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the app's audio. The playlist managers tell it of the playlist it plays from.
 */
public class AudioService extends Service {

	/**
	 * The playlist played from: the one last loaded, or the template of one being built anew
	 * (whose old tracks are not played from any more).
	 */
	static volatile Playlist playlist;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist template) {
		playlist = template;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
