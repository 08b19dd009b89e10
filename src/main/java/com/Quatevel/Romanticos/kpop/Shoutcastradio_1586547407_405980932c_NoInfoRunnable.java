package com.Quatevel.Romanticos.kpop;

/**
 * Same updates as in Shoutcastradio_1586547407_405980932c_TrackInfoCallback but without track
 * info, so all track fields are blanked. Here updatePlayerUI runs before trackInfoReady is set,
 * not after.
 */
final class Shoutcastradio_1586547407_405980932c_NoInfoRunnable implements Runnable
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem item;

    Shoutcastradio_1586547407_405980932c_NoInfoRunnable(Shoutcastradio_1586547407_405980932c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackDialog();
        outer.updatePlayerUI();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateNotification();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
