package com.Quatevel.Romanticos.kpop;

// Hands the resolved track of an audio item to the activity and keeps the
// message of codes -3 and -1.
final class ShoutcastradioActivity$15 implements TrackResolver.ResolveListener {
	// =========================================================================
	@Override
	public final void onStatus(String msg, int code) {
		// Only codes -3 and -1 keep their message. All other codes are dropped without changing
		// errorMessage.
		if (code == -3 || code == -1) {
			outer.errorMessage = msg;
		}
	}

	// =========================================================================
	@Override
	public final void onResolved(ResolvedTrack finalTag)	{
		// Pairs the resolved track with the item captured when this listener was built.
		outer.enqueueTrackPlayer(item, finalTag);
	}

	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		super();
		outer = activity;
		item = audioitem;
	}
}
