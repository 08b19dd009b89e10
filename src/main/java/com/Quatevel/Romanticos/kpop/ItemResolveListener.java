/*
 * Passes the result of resolving one item's track to the activity: a resolved track goes to
 * onTrackResolved along with the item, and an error message is stored on the activity.
 */
package com.Quatevel.Romanticos.kpop;

import com.Quatevel.Romanticos.kpop.TrackResolver.ResolveListener;

final class ItemResolveListener implements ResolveListener {

    // Member Variables
    final AudioItem item;
    final ShoutcastradioActivity activity;

    // Implementing ResolveListener methods
    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.onTrackResolved(item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Errors with any other code are dropped, so errorMessage keeps its earlier value.
        if (code == -3 || code == -1) {
            activity.errorMessage = message;
        }
    }


    /**
     * Constructs a ItemResolveListener
     */
    ItemResolveListener(ShoutcastradioActivity _activity,
                        AudioItem _item) {
        activity = _activity;
        item = _item;
    }
}
