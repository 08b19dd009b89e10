package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1586548756_7ba2535af1 this$0;
  final AudioItem val$item;

  Shoutcastradio_1586548756_7ba2535af1$16(Shoutcastradio_1586548756_7ba2535af1 paramActivity, AudioItem paramAudioItem)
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
    Shoutcastradio_1586548756_7ba2535af1.access$5200(this$0);
    // Title and URL always come from the item, never from the track info.
    this$0.infoTitle = val$item.title;
    if (paramTrackInfo != null)
    {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoSong = paramTrackInfo.title;
      this$0.infoAlbum = paramTrackInfo.album;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoSong = "";
      this$0.infoAlbum = "";
    }
    this$0.infoComment = "";
    this$0.infoUrl = val$item.url;
    Shoutcastradio_1586548756_7ba2535af1.access$5000(this$0);
    this$0.showingTrackInfo = true;
    Shoutcastradio_1586548756_7ba2535af1.access$5400(this$0);
    this$0.showDialog(2);
  }
}
