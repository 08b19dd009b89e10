/*
 * Player screen that routes only its three playlist hooks to its own playlist manager, through the
 * load intent and the last-playlist get and set calls. Every other hook keeps whatever the base
 * class gives it.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 17; its playlist is kept by
 * Shoutcastradio_1586548669_48401ccd8c_PlaylistManager.
 */
public class Shoutcastradio_1586548669_48401ccd8c extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548669_48401ccd8c_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586548669_48401ccd8c_PlaylistManager.getLastPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548669_48401ccd8c_PlaylistManager.setLastPlaylist(playlist);
	}
}
