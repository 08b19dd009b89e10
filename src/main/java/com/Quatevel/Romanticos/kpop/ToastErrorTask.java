/*
 * When run, discards the activity's dialog 3, then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class ToastErrorTask implements Runnable {

    /**
     * The activity that shows the error.
     */
    final ShoutcastradioActivity activity;

    /*package*/ ToastErrorTask(ShoutcastradioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog discards the dialog instead of just hiding it, so a later showDialog(3)
        // recreates it.
        activity.removeDialog(3);
        Toast.makeText(
            activity,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG
        ).show();
    }

}
