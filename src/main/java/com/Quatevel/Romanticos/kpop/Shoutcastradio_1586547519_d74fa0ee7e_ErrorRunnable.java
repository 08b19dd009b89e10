/*
 * Runnable holding only the activity; it changes no info fields or trackInfoReady and opens no
 * dialog, so whatever info was set before stays in place.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547519_d74fa0ee7e_ErrorRunnable implements Runnable {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;

   Shoutcastradio_1586547519_d74fa0ee7e_ErrorRunnable
      (Shoutcastradio_1586547519_d74fa0ee7e activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Removes dialog 3 and shows a toast.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
