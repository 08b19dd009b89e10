/*
 * Error action for this screen: dialog 3 goes first, then a long toast with the track-info error
 * text; no info field or flag changes.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586548869_f6425bc113_ErrorRunnable implements Runnable
{
    final Shoutcastradio_1586548869_f6425bc113 outer;

    Shoutcastradio_1586548869_f6425bc113_ErrorRunnable(final Shoutcastradio_1586548869_f6425bc113 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
