/*
 * Links the base activity's hooks to this screen: playlist state goes through static calls on its
 * own manager, while the four callback factories return unprefixed classes instead of
 * screen-specific ones.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 6; its playlist is kept by
 * Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.
 */
public class Shoutcastradio_1586547457_10693d8d5e extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/**
	 * Each call builds a new object holding this activity and the given item, so a result stays
	 * tied to that item.
	 */
	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new TrackResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoLoadedCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new InfoReadyRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new InfoErrorRunnable(this);
	}
}
