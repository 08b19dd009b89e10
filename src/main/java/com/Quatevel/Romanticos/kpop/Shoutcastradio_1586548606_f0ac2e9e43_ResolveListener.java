/*
 * Per-item resolve listener: a resolved track is passed with audioItem to owner.onTrackResolved.
 * An error message is saved in errorMessage only when the code is -3 or -1, and other codes are
 * ignored.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548606_f0ac2e9e43_ResolveListener implements TrackResolver.ResolveListener {
	final Shoutcastradio_1586548606_f0ac2e9e43 owner;
	final AudioItem audioItem;
	
	Shoutcastradio_1586548606_f0ac2e9e43_ResolveListener(Shoutcastradio_1586548606_f0ac2e9e43 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
        owner.onTrackResolved(audioItem, track);
	}

	@Override
	public final void onError(String details, int httpResponseCode) {
        if (httpResponseCode == -3 || httpResponseCode == -1) {
	        owner.errorMessage = details;
        }
	}
}
