/*
 * Passes a resolved track, together with its audio item, back to the activity, and keeps the
 * message from certain errors.
 */
package com.Quatevel.Romanticos.kpop;

final class TrackResolveListener
  implements TrackResolver.ResolveListener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  TrackResolveListener(ShoutcastradioActivity audioplayer, AudioItem audioitem)
  {
    super();
    activity = audioplayer;
    item = audioitem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedtrack)
  {
    activity.onTrackResolved(item, resolvedtrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message; any other code is dropped without changing the
    // activity.
    if (code == -3 || code == -1)
      activity.errorMessage = message;
  }
}
