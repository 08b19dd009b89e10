/*
 * Completes a track-info request for one AudioItem. It closes dialog 3 and clears the old track
 * dialog. It copies the item's title and description and the info's artist, album and genre into
 * owner. Then it refreshes the notification and player UI and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547578_ee7d4c6e8e_TrackInfoCallback
  implements TrackInfoCallback
{
  final Shoutcastradio_1586547578_ee7d4c6e8e owner;
  final AudioItem item;

  Shoutcastradio_1586547578_ee7d4c6e8e_TrackInfoCallback(Shoutcastradio_1586547578_ee7d4c6e8e owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    this.owner.clearTrackDialog();
    this.owner.infoTitle = this.item.title;
    // Null info yields empty strings rather than stale values from an earlier track.
    if (trackInfo != null)
    {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.genre;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.description;
    this.owner.updateNotification();
    this.owner.trackInfoReady = true;
    this.owner.updatePlayerUI();
    this.owner.showDialog(2);
  }
}
