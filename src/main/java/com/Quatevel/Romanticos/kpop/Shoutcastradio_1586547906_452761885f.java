/*
 * Binds the shared audio screen to its playlist manager, whose static loadedPlaylist is the
 * playlist read and written here, and creates helpers bound to this activity and the given item.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 12; its playlist is kept by
 * Shoutcastradio_1586547906_452761885f_PlaylistManager.
 */
public class Shoutcastradio_1586547906_452761885f extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		// The load intent carries a maximum age of 0, so the manager skips the staleness check and
		// accepts a file of any age.
		return Shoutcastradio_1586547906_452761885f_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		// Returns null until a load, an expand or setCurrentPlaylist has stored a playlist in the
		// manager's static field.
		return Shoutcastradio_1586547906_452761885f_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547906_452761885f_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586547906_452761885f_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586547906_452761885f_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586547906_452761885f_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586547906_452761885f_ErrorRunnable(this);
	}
}
