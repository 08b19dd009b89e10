/*
 * Per-item resolve listener: on success it forwards the item and the resolved track to
 * owner.onTrackResolved, and on error it may store the message.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547578_ee7d4c6e8e_ResolveListener
  implements TrackResolver.ResolveListener
{
  final Shoutcastradio_1586547578_ee7d4c6e8e owner;
  final AudioItem item;

  Shoutcastradio_1586547578_ee7d4c6e8e_ResolveListener(Shoutcastradio_1586547578_ee7d4c6e8e owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 overwrite errorMessage; any other code leaves it unchanged.
    if ((code == -3) || (code == -1))
      this.owner.errorMessage = message;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this.owner.onTrackResolved(this.item, resolvedTrack);
  }
}
