/*
 * Runnable that dismisses dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using owner as the Context. No track fields or flags change.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547578_ee7d4c6e8e_ErrorRunnable
  implements Runnable
{
  final Shoutcastradio_1586547578_ee7d4c6e8e owner;

  Shoutcastradio_1586547578_ee7d4c6e8e_ErrorRunnable(Shoutcastradio_1586547578_ee7d4c6e8e owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
