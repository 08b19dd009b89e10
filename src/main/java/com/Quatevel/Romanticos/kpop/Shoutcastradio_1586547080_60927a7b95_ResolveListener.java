/*
 * Resolve callback for one item of its screen: success starts playback through onTrackResolved
 * with this item, and an error may store its message, which the wrapper from showingErrors then
 * toasts.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547080_60927a7b95_ResolveListener implements TrackResolver.ResolveListener
{
	final Shoutcastradio_1586547080_60927a7b95 owner;
	final AudioItem item;
	
	Shoutcastradio_1586547080_60927a7b95_ResolveListener(final Shoutcastradio_1586547080_60927a7b95 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResolved(final ResolvedTrack resolvedTrack)
	{
		// The item supplies the title for playback.
		this.owner.onTrackResolved(this.item, resolvedTrack);
	}

	@Override
	public final void onError(final String message, final int errorCode)
	{
		// Only codes -3 and -1 store the message on owner; any other code is ignored here.
		if (errorCode == -3 || errorCode == -1)
			this.owner.errorMessage = message;
	}
}
