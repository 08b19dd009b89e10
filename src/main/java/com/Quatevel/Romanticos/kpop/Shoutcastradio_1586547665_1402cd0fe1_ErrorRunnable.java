/*
 * Error path for a track-info request: dismisses dialog 3 and shows the unable_to_get_track_info
 * string in a long toast, leaving every track field and trackInfoReady untouched.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547665_1402cd0fe1_ErrorRunnable implements Runnable {
    final Shoutcastradio_1586547665_1402cd0fe1 activity;

    Shoutcastradio_1586547665_1402cd0fe1_ErrorRunnable(Shoutcastradio_1586547665_1402cd0fe1 activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Turn off the 'loading' indicator (dialog 3)
        activity.removeDialog(3);
        // activity serves as the Context for the toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
