package com.Quatevel.Romanticos.kpop;

/**
 * Resolve callback that carries the owner and the item being resolved.
 */
final class Shoutcastradio_1586547578_ee7d4c6e8e_ResolveListener
  implements TrackResolver.ResolveListener
{
  final Shoutcastradio_1586547578_ee7d4c6e8e owner;
  final AudioItem item;

  Shoutcastradio_1586547578_ee7d4c6e8e_ResolveListener(Shoutcastradio_1586547578_ee7d4c6e8e paramShoutcastradio_1586547578_ee7d4c6e8e, AudioItem paramAudioItem)
  {
    this.owner = paramShoutcastradio_1586547578_ee7d4c6e8e;
    this.item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 record the message; any other code is ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.owner.errorMessage = paramString;
  }

  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    // The resolved track goes back to the owner together with the item it was requested for.
    this.owner.onTrackResolved(this.item, paramResolvedTrack);
  }
}
