package com.Quatevel.Romanticos.kpop;

/**
 * On track info, removes dialog 3, fills the owner's track fields for this item, marks it ready
 * and shows dialog 2.
 */
final class TrackInfoListener implements TrackInfoCallback
{
  final AudioItem item;
  final ShoutcastradioActivity activity;

  TrackInfoListener(ShoutcastradioActivity activity, AudioItem audioitem)
  {
    super();
    this.activity = activity;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog(3);
    activity.clearTrackDialog();
    activity.infoTitle = item.title;
    // Without track info, artist, album and genre are set to empty strings so earlier values are
    // not left on the activity.
    if (trackinfo != null)
    {
      activity.infoArtist = trackinfo.artist;
      activity.infoAlbum = trackinfo.album;
      activity.infoGenre = trackinfo.genre;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
    }
    activity.infoComment = "";
    activity.infoDescription = item.description;
    activity.updateNotification();
    // This is set before updatePlayerUI runs and dialog 2 is shown.
    activity.trackInfoReady = true;
    activity.updatePlayerUI();
    activity.showDialog(2);
  }
}
