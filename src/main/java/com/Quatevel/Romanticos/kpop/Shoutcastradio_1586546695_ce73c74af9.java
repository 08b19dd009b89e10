/*
 * Connects the base screen to its own playlist manager's load intent and shared playlist, and
 * keeps the base class's default resolve, info, no-info and error callbacks.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 1; its playlist is kept by
 * Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.
 */
public class Shoutcastradio_1586546695_ce73c74af9 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// Called with the bare template just before an expand request.
		Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.setLoadedPlaylist(playlist);
	}
}
