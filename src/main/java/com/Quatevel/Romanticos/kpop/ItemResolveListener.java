package com.Quatevel.Romanticos.kpop;

import com.Quatevel.Romanticos.kpop.TrackResolver.ResolveListener;

/**
 * Passes resolver callbacks for one item on to the activity.
 */
final class ItemResolveListener implements ResolveListener {

    // Member Variables
    final AudioItem item;
    final Shoutcastradio_1586548465_e14a9a337c activity;

    // Implementing ResolveListener methods
    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.onTrackResolved(item, track);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 keep the message. Other codes are ignored.
        if (code == -3 || code == -1) {
            activity.resolveMessage = message;
        }
    }


    /**
     * Constructs a ItemResolveListener
     */
    ItemResolveListener(Shoutcastradio_1586548465_e14a9a337c _activity,
                        AudioItem _item) {
        activity = _activity;
        item = _item;
    }
}
