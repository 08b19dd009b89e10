package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586548756_7ba2535af1_ErrorRunnable
  implements Runnable
{
  final Shoutcastradio_1586548756_7ba2535af1 this$0;

  Shoutcastradio_1586548756_7ba2535af1_ErrorRunnable(Shoutcastradio_1586548756_7ba2535af1 paramActivity)
  {
    this$0 = paramActivity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
