/*
 * Audio screen that keeps its playlist through Audioplayer_1583166750_fe2fd79a34_PlaylistManager's
 * loaded-playlist accessors and supplies its own listener and runnables for resolving a track,
 * showing its information and reporting an error.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Intent;

/**
 * Audio screen of playlist K-Pop Ballads; its playlist is kept by
 * Audioplayer_1583166750_fe2fd79a34_PlaylistManager.
 */
public class Audioplayer_1583166750_fe2fd79a34 extends ShoutcastradioActivity {

	@Override
	protected Intent createPlaylistLoadIntent(String filename) {
		return Audioplayer_1583166750_fe2fd79a34_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getCurrentPlaylist() {
		return Audioplayer_1583166750_fe2fd79a34_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1583166750_fe2fd79a34_PlaylistManager.setLoadedPlaylist(playlist);
	}

	/**
	 * Each call returns a new listener bound to this screen and the given item; the next two hooks
	 * do the same.
	 */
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
