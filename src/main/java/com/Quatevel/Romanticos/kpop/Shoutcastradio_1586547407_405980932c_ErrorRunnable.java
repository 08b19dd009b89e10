/*
 * Holds only the activity, not an item: unlike the no-info runnable, it leaves the info fields and
 * trackInfoReady untouched and never opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast instead of dialog 2.
 */
final class Shoutcastradio_1586547407_405980932c_ErrorRunnable implements Runnable
{
    final Shoutcastradio_1586547407_405980932c outer;

    Shoutcastradio_1586547407_405980932c_ErrorRunnable(Shoutcastradio_1586547407_405980932c activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
