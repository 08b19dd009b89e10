/*
 * Connects the base screen to ShoutcastradioPlaylistManager's load intent and shared playlist, and
 * replaces all four callback factories with classes typed to this screen, so each callback can
 * reach it directly.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 3; its playlist is kept by ShoutcastradioPlaylistManager.
 */
public class Shoutcastradio_1586547143_03fced3eae extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return ShoutcastradioPlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return ShoutcastradioPlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		// Set to a template holding only id and title just before the base class asks the manager
		// to expand.
		ShoutcastradioPlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586547143_03fced3eae_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586547143_03fced3eae_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586547143_03fced3eae_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		// A new one is made for each http info request.
		return new Shoutcastradio_1586547143_03fced3eae_ErrorRunnable(this);
	}
}
