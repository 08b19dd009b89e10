/*
 * Binds the base activity's hooks to this screen: playlist reads and writes go through static
 * methods on its own manager, and each factory returns a new helper of this screen's own classes,
 * bound to this activity.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 7; its playlist is kept by
 * Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager.
 */
public class Shoutcastradio_1586547519_d74fa0ee7e extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager.newLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager.setLoadedPlaylist(playlist);
	}

	/**
	 * The item is captured so that onTrackResolved later receives it together with the resolved
	 * track.
	 */
	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586547519_d74fa0ee7e_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586547519_d74fa0ee7e_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586547519_d74fa0ee7e_NoInfoRunnable(this, item);
	}

	/**
	 * The error Runnable needs no item: it only closes dialog 3 and shows a toast.
	 */
	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586547519_d74fa0ee7e_ErrorRunnable(this);
	}
}
