package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

/**
 * This class reports that the track information could not be fetched.
 */
final class TrackInfoErrorRunnable implements Runnable {

    // Member Variables
    final Shoutcastradio_1586548465_e14a9a337c activity;

    // Implementing Runnable methods
    @Override
    public final void run() {
        // Dialog 3 is removed here too, so it closes whether the track lookup succeeds or fails.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Constructs a TrackInfoErrorRunnable
     */
    TrackInfoErrorRunnable(Shoutcastradio_1586548465_e14a9a337c _activity) {
        activity = _activity;
    }
}
