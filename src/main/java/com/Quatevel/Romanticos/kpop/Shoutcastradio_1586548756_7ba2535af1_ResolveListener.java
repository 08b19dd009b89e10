/*
 * Hands a resolved stream, together with the item it was built for, to the activity's
 * onTrackResolved. An error only sets errorMessage, for the two codes TrackResolver posts: -3 when
 * the playlist names no stream, -1 when loading fails.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_ResolveListener
  implements TrackResolver.ResolveListener
{
  final Shoutcastradio_1586548756_7ba2535af1 owner;
  final AudioItem item;

  Shoutcastradio_1586548756_7ba2535af1_ResolveListener(Shoutcastradio_1586548756_7ba2535af1 activity, AudioItem audioItem)
  {
    owner = activity;
    item = audioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    owner.onTrackResolved(item, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
    {
      owner.errorMessage = message;
    }
  }
}
