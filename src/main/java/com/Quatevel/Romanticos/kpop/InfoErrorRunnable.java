/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying that the track info
 * could not be fetched.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {
    final ShoutcastradioActivity activity;

    InfoErrorRunnable(ShoutcastradioActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
