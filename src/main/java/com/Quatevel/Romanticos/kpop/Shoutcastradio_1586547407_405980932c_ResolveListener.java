package com.Quatevel.Romanticos.kpop;

/**
 * Resolve callback bound to one AudioItem. A resolved track goes with item to onTrackResolved on
 * outer.
 */
final class Shoutcastradio_1586547407_405980932c_ResolveListener implements TrackResolver.ResolveListener
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem item;


    Shoutcastradio_1586547407_405980932c_ResolveListener(Shoutcastradio_1586547407_405980932c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.onTrackResolved(item, resolvedtrack);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in errorMessage. Any other code is dropped
        // here.
        if (code == -3 || code == -1)
        {
            outer.errorMessage = message;
        }
    }
}
