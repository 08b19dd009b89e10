/*
 * Binds the shared audio screen to one playlist manager and one set of helpers: playlist reads and
 * writes go through the manager's static shared playlist, and each factory returns a helper bound
 * to this activity.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 11; its playlist is kept by
 * Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.
 */
public class Shoutcastradio_1586547778_6c7306caa2 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.getSharedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.setSharedPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		// The item is kept so onTrackResolved gets the track together with the item it was made
		// for; only error codes -3 and -1 reach errorMessage.
		return new Shoutcastradio_1586547778_6c7306caa2_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586547778_6c7306caa2_TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586547778_6c7306caa2_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586547778_6c7306caa2_ErrorRunnable(this);
	}
}
