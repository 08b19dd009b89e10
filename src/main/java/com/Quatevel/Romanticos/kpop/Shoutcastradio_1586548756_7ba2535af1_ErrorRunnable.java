/*
 * Error action for this screen: it closes dialog 3 and shows a long toast, and changes no info
 * field or flag.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586548756_7ba2535af1_ErrorRunnable
  implements Runnable
{
  /**
   * The screen that owns the dialog; it is also the toast's context.
   */
  final Shoutcastradio_1586548756_7ba2535af1 owner;

  Shoutcastradio_1586548756_7ba2535af1_ErrorRunnable(Shoutcastradio_1586548756_7ba2535af1 activity)
  {
    owner = activity;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    // Dialog 3 is closed first.
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
