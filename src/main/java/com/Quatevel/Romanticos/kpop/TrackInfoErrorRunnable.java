package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{

final Audioplayer_1583166750_fe2fd79a34 activity;

  TrackInfoErrorRunnable(Audioplayer_1583166750_fe2fd79a34 audioplayer_1583166750_fe2fd79a34)
  {
    super();
    activity = audioplayer_1583166750_fe2fd79a34;
  }

@Override
public final void run() {
  // Dialog 3 is removed before the toast is shown.
  activity.removeDialog(3);
  // The value 1 is Toast.LENGTH_LONG.
  Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
}
}
