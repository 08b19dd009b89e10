package com.Quatevel.Romanticos.kpop;

final class TrackResolveListener
  implements TrackResolver.ResolveListener
{
  final Audioplayer_1583166750_fe2fd79a34 activity;
  final AudioItem item;

  TrackResolveListener(Audioplayer_1583166750_fe2fd79a34 audioplayer, AudioItem audioitem)
  {
    super();
    activity = audioplayer;
    item = audioitem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedtrack)
  {
    Audioplayer_1583166750_fe2fd79a34.access$3300(activity, item, resolvedtrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message on the activity; all other codes are dropped.
    if (code == -3 || code == -1)
      activity.errorMessage = message;
  }
}
