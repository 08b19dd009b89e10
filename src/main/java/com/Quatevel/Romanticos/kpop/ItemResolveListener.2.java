package com.Quatevel.Romanticos.kpop;

/**
 * Forwards the result of a resolve request for one audio item to the activity that asked for it.
 */
final class ItemResolveListener implements ResolverConnection.Listener {

    /**
     * The activity that requested the resolution.
     */
    final Shoutcastradio_1586548816_bb7246c947 activity;

    /**
     * The audio item for which the listener has been created.
     */
    final AudioItem item;

    /**
     * Creates a new resolve listener for the specified audio item.
     *
     * @param activity       The activity that requested the resolution.
     * @param item           The fully loaded audio item.
     */
    ItemResolveListener(Shoutcastradio_1586548816_bb7246c947 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Starts playback of the item using the resolved track.
     *
     * @param resolvedTrack The ResolvedTrack object.
     */
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        // The item fixed at construction is paired with the track resolved for it.
        activity.startPlaybackFromService(item, resolvedTrack);
    }

    /**
     * Remembers the track URI for the error codes -3 and -1.
     */
    @Override
    public final void onError(final String trackUri, final int errorCode) {
        switch(errorCode) {
            case -3:
            case -1:
                // Only codes -3 and -1 store the URI on the activity; every other code is ignored.
                activity.myURI = trackUri;
                break;

        }
    }

}
