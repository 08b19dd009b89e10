package com.Quatevel.Romanticos.kpop;

/**
 * Same updates as in $16 but without track info, so all track fields are blanked. Here access$5400
 * runs before trackInfoAvailable is set, not after.
 */
final class Shoutcastradio_1586547407_405980932c$17 implements Runnable
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem val$a;

    Shoutcastradio_1586547407_405980932c$17(Shoutcastradio_1586547407_405980932c shoutcastradio_1586547407_405980932c, AudioItem audioitem)
    {
        outer = shoutcastradio_1586547407_405980932c;
        val$a = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1586547407_405980932c.access$5200(outer);
        Shoutcastradio_1586547407_405980932c.access$5400(outer);
        outer.stationName = val$a.name;
        outer.trackArtist = "";
        outer.trackTitle = "";
        outer.trackAlbum = "";
        outer.trackComment = "";
        outer.stationUrl = val$a.url;
        Shoutcastradio_1586547407_405980932c.access$5000(outer);
        outer.trackInfoAvailable = true;
        outer.showDialog(2);
    }
}
