package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_ResolveListener
  implements TrackResolver.ResolveListener
{
  final Shoutcastradio_1586548756_7ba2535af1 this$0;
  final AudioItem val$item;

  Shoutcastradio_1586548756_7ba2535af1_ResolveListener(Shoutcastradio_1586548756_7ba2535af1 paramActivity, AudioItem paramAudioItem)
  {
    this$0 = paramActivity;
    val$item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    // The resolved track is passed on together with the item this listener was created for.
    this$0.onTrackResolved(val$item, paramResolvedTrack);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 record a message; other error codes are dropped silently.
    if ((paramInt == -3) || (paramInt == -1))
    {
      this$0.errorMessage = paramString;
    }
  }
}
