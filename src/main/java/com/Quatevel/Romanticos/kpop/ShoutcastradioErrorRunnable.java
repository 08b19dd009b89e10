/*
 * Passed to TrackInfoLoader as the failure path of an info request; it only closes progress dialog
 * 3 and shows a long error toast.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class ShoutcastradioErrorRunnable
implements Runnable {
    final ShoutcastradioActivity owner;

    ShoutcastradioErrorRunnable(ShoutcastradioActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
