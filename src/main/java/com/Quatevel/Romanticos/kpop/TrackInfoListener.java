package com.Quatevel.Romanticos.kpop;

final class TrackInfoListener implements TrackInfoCallback
{
  final AudioItem item;
  final Audioplayer_1583166750_fe2fd79a34 activity;

  TrackInfoListener(Audioplayer_1583166750_fe2fd79a34 audioplayer_1583166750_fe2fd79a34, AudioItem audioitem)
  {
    super();
    activity = audioplayer_1583166750_fe2fd79a34;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog(3);
    Audioplayer_1583166750_fe2fd79a34.access$5300(activity);
    activity.infoTitle = item.title;
    // Without track info, artist, album and year are set to empty strings so earlier values are
    // not left on the activity.
    if (trackinfo != null)
    {
      activity.infoArtist = trackinfo.artist;
      activity.infoAlbum = trackinfo.album;
      activity.infoYear = trackinfo.year;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoComment = "";
    activity.infoDescription = item.description;
    Audioplayer_1583166750_fe2fd79a34.access$5100(activity);
    // This is set before access$5500 runs and dialog 2 is shown.
    activity.trackInfoReady = true;
    Audioplayer_1583166750_fe2fd79a34.access$5500(activity);
    activity.showDialog(2);
  }
}
