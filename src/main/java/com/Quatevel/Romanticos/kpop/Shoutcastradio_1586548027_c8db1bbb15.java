/*
 * Connects the shared audio screen to its own playlist manager for loading, reading and storing
 * the current playlist; the resolve, track-info and error helpers are not overridden here, so
 * ShoutcastradioActivity supplies them.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 13; its playlist is kept by
 * Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.
 */
public class Shoutcastradio_1586548027_c8db1bbb15 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
