package com.Quatevel.Romanticos.kpop;

/**
 * Same updates as in Shoutcastradio_1586547407_405980932c_TrackInfoCallback but without track
 * info, so all track fields are blanked. Here updatePlayerUI runs before trackInfoReady is set,
 * not after.
 */
final class Shoutcastradio_1586547407_405980932c_NoInfoRunnable implements Runnable
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem val$a;

    Shoutcastradio_1586547407_405980932c_NoInfoRunnable(Shoutcastradio_1586547407_405980932c shoutcastradio_1586547407_405980932c, AudioItem audioitem)
    {
        outer = shoutcastradio_1586547407_405980932c;
        val$a = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackDialog();
        outer.updatePlayerUI();
        outer.infoTitle = val$a.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = val$a.description;
        outer.updateNotification();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
