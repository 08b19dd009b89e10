/*
 * Player screen for one playlist whose playlist loading and storage go through static calls on its
 * own manager. Its helper hooks return ItemResolveListener and ItemTrackInfoCallback for each
 * item, ItemRefreshTask for the no-info case and ToastErrorTask for errors, each made new per call
 * and given this screen.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 19; its playlist is kept by
 * Shoutcastradio_1586548816_bb7246c947_PlaylistManager.
 */
public class Shoutcastradio_1586548816_bb7246c947 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548816_bb7246c947_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		// getLoadedPlaylist and setLoadedPlaylist are the only state calls; nothing is stored on
		// this screen.
		return Shoutcastradio_1586548816_bb7246c947_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548816_bb7246c947_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new ItemResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ItemTrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new ItemRefreshTask(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new ToastErrorTask(this);
	}
}
