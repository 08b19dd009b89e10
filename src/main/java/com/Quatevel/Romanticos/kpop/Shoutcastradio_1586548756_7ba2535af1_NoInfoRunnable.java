package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_NoInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1586548756_7ba2535af1 owner;
  final AudioItem item;

  Shoutcastradio_1586548756_7ba2535af1_NoInfoRunnable(Shoutcastradio_1586548756_7ba2535af1 activity, AudioItem audioItem)
  {
    owner = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    // Same result as a track-info callback with no info: blank fields, with title and description
    // taken from the item.
    owner.removeDialog(3);
    owner.clearTrackDialog();
    owner.updatePlayerUI();
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoDescription = item.description;
    owner.updateNotification();
    // Set before showDialog so the dialog sees it.
    owner.trackInfoReady = true;
    owner.showDialog(2);
  }
}
