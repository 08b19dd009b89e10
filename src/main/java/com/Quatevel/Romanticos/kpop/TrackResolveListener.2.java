package com.Quatevel.Romanticos.kpop;

// Receives the result of resolving a track for the SHOUTcast activity.
final class TrackResolveListener implements TrackResolver.ResolveListener {
    final Shoutcastradio_1586547457_10693d8d5e activity;
    final AudioItem item;

    /**
     * Holds the item being resolved so the result can be paired with it.
     */
    TrackResolveListener(Shoutcastradio_1586547457_10693d8d5e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        Shoutcastradio_1586547457_10693d8d5e.access$3100(activity, item, track);
    }

    @Override
    public final void onError(String link, int errorCode) {
        // Only error codes -3 and -1 record the link; other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            activity.errorLink = link;
        }
    }
}
