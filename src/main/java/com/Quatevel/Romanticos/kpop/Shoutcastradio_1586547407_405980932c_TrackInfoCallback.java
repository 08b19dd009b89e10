package com.Quatevel.Romanticos.kpop;

/**
 * Removes dialog 3, fills the station and track fields from item and trackinfo, then shows dialog
 * 2.
 */
final class Shoutcastradio_1586547407_405980932c_TrackInfoCallback implements TrackInfoCallback
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem item;

    Shoutcastradio_1586547407_405980932c_TrackInfoCallback(Shoutcastradio_1586547407_405980932c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackDialog();
        outer.infoTitle = item.title;
        // A null trackinfo blanks artist, title and album so values from the previous track do not
        // remain. infoComment is always cleared.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.title;
            outer.infoGenre = trackinfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateNotification();
        // Set only after every field has been assigned.
        outer.trackInfoReady = true;
        outer.updatePlayerUI();
        outer.showDialog(2);
    }
}
