/*
 * Screen that fills in the hooks of the shared player base class for one playlist. Each override
 * either forwards to a static call on its playlist manager or builds a new helper holding this
 * screen and, where one is passed, the audio item.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 15; its playlist is kept by
 * Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.
 */
public class Shoutcastradio_1586548532_6466ad2e5a extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		// The screen has no fields of its own; the playlist is read and written only through the
		// manager's static calls.
		return Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.getSharedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.setSharedPlaylist(playlist);
	}

	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new TrackResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoListener(this, item);
	}

	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new ShowTrackInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new TrackInfoErrorRunnable(this);
	}
}
