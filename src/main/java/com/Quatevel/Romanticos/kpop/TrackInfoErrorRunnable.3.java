package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Shoutcastradio_1586548532_6466ad2e5a this$0;
	
    TrackInfoErrorRunnable(Shoutcastradio_1586548532_6466ad2e5a this$0) {
        this.this$0 =     this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
