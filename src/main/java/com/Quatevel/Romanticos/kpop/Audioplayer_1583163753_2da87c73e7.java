/*
 * Audio screen whose playlist loading, reading and storing all go through
 * Audioplayer_1583163753_2da87c73e7_PlaylistManager.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Hits; its playlist is kept by
 * Audioplayer_1583163753_2da87c73e7_PlaylistManager.
 */
public class Audioplayer_1583163753_2da87c73e7 extends ShoutcastradioActivity {

	/**
	 * The manager builds the load intent for the given file name, with this screen as its context.
	 */
	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Audioplayer_1583163753_2da87c73e7_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583163753_2da87c73e7_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583163753_2da87c73e7_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
