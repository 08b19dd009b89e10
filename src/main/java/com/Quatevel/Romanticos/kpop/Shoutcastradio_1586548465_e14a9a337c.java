/*
 * Connects the shared audio screen to its own playlist manager and supplies its own helper classes
 * for track resolving, track info, the no-info case and errors.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 14; its playlist is kept by
 * Shoutcastradio_1586548465_e14a9a337c_PlaylistManager.
 */
public class Shoutcastradio_1586548465_e14a9a337c extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548465_e14a9a337c_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586548465_e14a9a337c_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548465_e14a9a337c_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		// Each call builds a fresh listener from this activity and the given item, and no instance
		// is reused between items.
		return new ItemResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ItemTrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new ItemDialogRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		// Unlike the other three factories, this one takes no item and passes only the activity.
		return new TrackInfoErrorRunnable(this);
	}
}
