package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_NoInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1586548756_7ba2535af1 this$0;
  final AudioItem val$item;

  Shoutcastradio_1586548756_7ba2535af1_NoInfoRunnable(Shoutcastradio_1586548756_7ba2535af1 paramActivity, AudioItem paramAudioItem)
  {
    this$0 = paramActivity;
    val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Same result as a track-info callback with no info: blank fields, with title and description
    // taken from the item.
    this$0.removeDialog(3);
    this$0.clearTrackDialog();
    this$0.updatePlayerUI();
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$item.description;
    this$0.updateNotification();
    // Set before showDialog so the dialog sees it.
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
