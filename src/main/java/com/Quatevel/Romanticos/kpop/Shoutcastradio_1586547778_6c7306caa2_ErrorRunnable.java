/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info string as a long toast with owner as
 * the Context; no track state changes.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547778_6c7306caa2_ErrorRunnable implements Runnable {
    final Shoutcastradio_1586547778_6c7306caa2 owner;

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1586547778_6c7306caa2_ErrorRunnable(Shoutcastradio_1586547778_6c7306caa2 owner) {
        this.owner = owner;
    }
}
