/*
 * Listener bound to one AudioItem for a resolve request. On success it passes that item and the
 * result to activity.onTrackResolved. On error it stores the message in errorMessage, but only for
 * certain causes.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547726_f1f1957d56_ResolveListener implements TrackResolver.ResolveListener
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1586547726_f1f1957d56_ResolveListener(Shoutcastradio_1586547726_f1f1957d56 activity, AudioItem item)
		{
		this.activity = activity;
		this.item = item;
		}

	@Override
	public final void onResolved(final ResolvedTrack resolved)
		{
		activity.onTrackResolved(item, resolved);
		}

	@Override
	public final void onError(final String error, final int errorCause)
		{
		// Only these error causes keep their message
		if (errorCause == -3 || errorCause == -1)
			activity.errorMessage = error;
		}
	}
