package com.Quatevel.Romanticos.kpop;

/**
 * Forwards resolution results for the item captured at creation.
 */
final class Shoutcastradio_1586547665_1402cd0fe1_ResolveListener implements TrackResolver.ResolveListener {
    final Shoutcastradio_1586547665_1402cd0fe1 activity;
    final AudioItem item;

    Shoutcastradio_1586547665_1402cd0fe1_ResolveListener(Shoutcastradio_1586547665_1402cd0fe1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.Quatevel.Romanticos.kpop.TrackResolver$ResolveListener#onResolved (com.Quatevel.Romanticos.kpop.ResolvedTrack)
     */
    @Override
    public final void onResolved(ResolvedTrack track) {
        // The captured item is paired with the track so the activity knows which entry resolved.
        activity.onTrackResolved(item, track);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.Quatevel.Romanticos.kpop.TrackResolver$ResolveListener#onError (java.lang.String, int)
     */
    @Override
    public final void onError(String http_error, int err) {
        // Keep the message for error codes -3 and -1
        if (err == -3 || err == -1) {
            // Other error codes leave errorMessage holding its previous value.
            activity.errorMessage=http_error;
        }
    }
}
