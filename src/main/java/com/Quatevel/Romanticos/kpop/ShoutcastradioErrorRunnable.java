package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class ShoutcastradioErrorRunnable
implements Runnable {
    final ShoutcastradioActivity this$0;

    ShoutcastradioErrorRunnable(ShoutcastradioActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message appears.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
