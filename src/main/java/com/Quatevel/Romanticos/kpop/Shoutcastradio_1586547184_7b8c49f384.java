/*
 * Overrides only the three playlist hooks, each a one-line static call on the manager; resolve,
 * track info and error handling stay as ShoutcastradioActivity defines them.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 4; its playlist is kept by
 * Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.
 */
public class Shoutcastradio_1586547184_7b8c49f384 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		// The manager builds the Intent from this activity and the filename, which is passed on
		// unchanged.
		return Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
