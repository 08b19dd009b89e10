/*
 * Player screen that uses the package-wide PlaylistManager, so its playlist state is the same one
 * seen by any other screen that uses that manager. Each of its four helper hooks creates a new
 * helper of this screen's own types, handing over this screen and, where one is given, the item.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 20; its playlist is kept by PlaylistManager.
 */
public class Shoutcastradio_1586548869_f6425bc113 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586548869_f6425bc113_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586548869_f6425bc113_TrackInfoCallback(this, item);
	}

	/**
	 * The returned task still fills the title and description from the item, even though no track
	 * info exists.
	 */
	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586548869_f6425bc113_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586548869_f6425bc113_ErrorRunnable(this);
	}
}
