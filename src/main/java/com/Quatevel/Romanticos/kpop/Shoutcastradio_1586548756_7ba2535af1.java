/*
 * Player screen tied to its own playlist manager for loading and keeping the current playlist.
 * Each of the four helper hooks returns a new object of this screen's own listener or runnable
 * types. Each helper is given this screen, so it can update dialogs, info fields and the
 * notification when its result arrives.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 18; its playlist is kept by
 * Shoutcastradio_1586548756_7ba2535af1_PlaylistManager.
 */
public class Shoutcastradio_1586548756_7ba2535af1 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548756_7ba2535af1_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586548756_7ba2535af1_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548756_7ba2535af1_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/**
	 * Each resolve request gets its own listener, so the item passed here is the one later handed
	 * to onTrackResolved.
	 */
	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586548756_7ba2535af1_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586548756_7ba2535af1_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586548756_7ba2535af1_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586548756_7ba2535af1_ErrorRunnable(this);
	}
}
