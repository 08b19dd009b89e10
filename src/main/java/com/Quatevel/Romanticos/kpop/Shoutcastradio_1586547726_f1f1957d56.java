/*
 * Plugs this screen into ShoutcastradioActivity: the playlist lives behind static getter and
 * setter calls on its manager, and every factory returns a newly built helper of this screen that
 * refers back to this activity.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Radio 10; its playlist is kept by
 * Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.
 */
public class Shoutcastradio_1586547726_f1f1957d56 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.setLoadedPlaylist(playlist);
	}

	/**
	 * The listener keeps the item and passes it with the resolved track to onTrackResolved; an
	 * error with code -3 or -1 only stores its message.
	 */
	@Override
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1586547726_f1f1957d56_ResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1586547726_f1f1957d56_TrackInfoCallback(this, item);
	}

	/**
	 * The no-info Runnable runs updatePlayerUI before the fields are set, then blanks the metadata
	 * and shows dialog 2.
	 */
	@Override
	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1586547726_f1f1957d56_NoInfoRunnable(this, item);
	}

	@Override
	protected Runnable createErrorRunnable() {
		return new Shoutcastradio_1586547726_f1f1957d56_ErrorRunnable(this);
	}
}
