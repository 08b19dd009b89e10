/*
 * When track info for an item arrives, fills the activity's info fields from the item and the
 * track info. It then refreshes the notification, marks the info ready, refreshes the player and
 * shows dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548756_7ba2535af1_TrackInfoCallback
  implements TrackInfoCallback
{
  final Shoutcastradio_1586548756_7ba2535af1 owner;
  final AudioItem item;

  Shoutcastradio_1586548756_7ba2535af1_TrackInfoCallback(Shoutcastradio_1586548756_7ba2535af1 activity, AudioItem audioItem)
  {
    owner = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    owner.clearTrackDialog();
    // Title and description always come from the item, never from the track info.
    owner.infoTitle = item.title;
    if (trackInfo != null)
    {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.title;
      owner.infoGenre = trackInfo.album;
    }
    else
    {
      // A null track info leaves artist, album and genre empty, the same values a fresh TrackInfo
      // holds.
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    owner.infoComment = "";
    owner.infoDescription = item.description;
    owner.updateNotification();
    // The flag is set only after every info field is filled and before updatePlayerUI, so the
    // player refresh already sees it true.
    owner.trackInfoReady = true;
    owner.updatePlayerUI();
    owner.showDialog(2);
  }
}
