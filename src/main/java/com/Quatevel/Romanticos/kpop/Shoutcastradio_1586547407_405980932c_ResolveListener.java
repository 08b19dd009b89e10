package com.Quatevel.Romanticos.kpop;

/**
 * Resolve callback bound to one AudioItem. A resolved track goes with val$a to onTrackResolved on
 * outer.
 */
final class Shoutcastradio_1586547407_405980932c_ResolveListener implements TrackResolver.ResolveListener
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem val$a;


    Shoutcastradio_1586547407_405980932c_ResolveListener(Shoutcastradio_1586547407_405980932c shoutcastradio_1586547407_405980932c, AudioItem audioitem)
    {
        outer = shoutcastradio_1586547407_405980932c;
        val$a = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        outer.onTrackResolved(val$a, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in errorMessage. Any other code is dropped
        // here.
        if (i == -3 || i == -1)
        {
            outer.errorMessage = s;
        }
    }
}
