/*
 * Resolve listener tied to one AudioItem: success hands the item and result to
 * owner.onTrackResolved, while an error only records its message.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547143_03fced3eae_ResolveListener implements TrackResolver.ResolveListener {

	Shoutcastradio_1586547143_03fced3eae_ResolveListener(Shoutcastradio_1586547143_03fced3eae outer, AudioItem audioitem) {
		owner = outer;
		item = audioitem;
	}

	@Override
	public final void onResolved(ResolvedTrack track) {
		owner.onTrackResolved(item, track);
	}

	@Override
	public final void onError(String message, int code) {
		// Any other code leaves errorMessage as it was.
		if (code == -3 || code == -1) {
			owner.errorMessage = message;
		}
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
	final AudioItem item;
}
