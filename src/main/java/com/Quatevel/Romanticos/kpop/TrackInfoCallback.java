/*
 * Receives the track info read from a stream; TrackInfoLoader calls it on the main thread.
 */
package com.Quatevel.Romanticos.kpop;

public interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}
