/*
 * Player screen whose playlist hooks go to the package-wide PlaylistManager rather than a manager
 * of its own. Each remaining hook builds a new helper bound to this screen, so resolve results,
 * track info, the no-info case and errors all come back to this instance.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen whose playlist is kept by PlaylistManager.
 */
public class Shoutcastradio_1586548606_f0ac2e9e43 extends ShoutcastradioActivity {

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
		// A new listener per call keeps each result paired with the item it was made for.
		return new Shoutcastradio_1586548606_f0ac2e9e43_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586548606_f0ac2e9e43_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586548606_f0ac2e9e43_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586548606_f0ac2e9e43_ErrorRunnable(this);
	}
}
