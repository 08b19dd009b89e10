package com.Quatevel.Romanticos.kpop;

/**
 * TrackResolveListener is a callback for the TrackResolver task.
 */
final class TrackResolveListener implements TrackResolver.ResolveListener 
{
	TrackResolveListener(final ShoutcastradioActivity chooser, final AudioItem item)
	{
		outer = chooser;
		this.item = item;
	}

	@Override
	public final void onResolved(ResolvedTrack resolvedTrack)
	{
		outer.onTrackResolved(item, resolvedTrack);
	}
	
	@Override
	public final void onResolveFailed(String errorMessage, int statusCode) 
	{
		// Only status codes -3 and -1 store the message on the activity. Other failures are
		// dropped silently.
		if (statusCode == -3 || statusCode == -1)
		{
			outer.errorMessage = errorMessage;
		}
	}
	
	private final AudioItem item;
	private final ShoutcastradioActivity outer;
}
