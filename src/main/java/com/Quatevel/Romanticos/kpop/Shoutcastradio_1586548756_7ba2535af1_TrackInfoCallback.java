package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_TrackInfoCallback
  implements TrackInfoCallback
{
  final Shoutcastradio_1586548756_7ba2535af1 this$0;
  final AudioItem val$item;

  Shoutcastradio_1586548756_7ba2535af1_TrackInfoCallback(Shoutcastradio_1586548756_7ba2535af1 paramActivity, AudioItem paramAudioItem)
  {
    this$0 = paramActivity;
    val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // The dialog opened as 3 is closed before dialog 2 opens. With no track info, the artist, song
    // and album fields are blanked.
    this$0.removeDialog(3);
    this$0.clearTrackDialog();
    // Title and description always come from the item, never from the track info.
    this$0.infoTitle = val$item.title;
    if (paramTrackInfo != null)
    {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoAlbum = paramTrackInfo.title;
      this$0.infoGenre = paramTrackInfo.album;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoDescription = val$item.description;
    this$0.updateNotification();
    this$0.trackInfoReady = true;
    this$0.updatePlayerUI();
    this$0.showDialog(2);
  }
}
