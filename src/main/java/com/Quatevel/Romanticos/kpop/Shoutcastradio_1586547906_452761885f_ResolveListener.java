/*
 * Listener created for one AudioItem that receives the outcome of resolving it. onResolved
 * forwards the stored item and the track to outer.onTrackResolved. onError updates
 * outer.errorMessage only for two codes and drops the rest.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547906_452761885f_ResolveListener
        implements com.Quatevel.Romanticos.kpop.TrackResolver.ResolveListener
{

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        outer.onTrackResolved(item, track);
    }

    @Override
    public final void onError(String error, int errorId)
    {
        // Only error ids -3 and -1 are recorded in errorMessage; all other errors are ignored.
        if ((errorId == -3) || (errorId == -1))
        {
            outer.errorMessage = error;
        }
    }

    final Shoutcastradio_1586547906_452761885f outer;
    final AudioItem item;

    Shoutcastradio_1586547906_452761885f_ResolveListener(Shoutcastradio_1586547906_452761885f activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }
}
