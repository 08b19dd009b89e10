package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

/**
 * This class reports that the track information could not be fetched.
 */
final class TrackInfoErrorRunnable
  implements Runnable
{

final ShoutcastradioActivity activity;

  TrackInfoErrorRunnable(ShoutcastradioActivity audioplayer_1583166750_fe2fd79a34)
  {
    super();
    activity = audioplayer_1583166750_fe2fd79a34;
  }

@Override
public final void run() {
  // Dialog 3 is removed before the toast is shown.
  activity.removeDialog(3);
  Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
