package com.Quatevel.Romanticos.kpop;

/**
 * Removes dialog 3, fills the station and track fields from val$a and trackinfo, then shows dialog
 * 2.
 */
final class Shoutcastradio_1586547407_405980932c$16 implements TrackInfoCallback
{
    final Shoutcastradio_1586547407_405980932c outer;
    final AudioItem val$a;

    Shoutcastradio_1586547407_405980932c$16(Shoutcastradio_1586547407_405980932c shoutcastradio_1586547407_405980932c, AudioItem audioitem)
    {
        outer = shoutcastradio_1586547407_405980932c;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1586547407_405980932c.access$5200(outer);
        outer.stationName = val$a.name;
        // A null trackinfo blanks artist, title and album so values from the previous track do not
        // remain. trackComment is always cleared.
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackTitle = trackinfo.title;
            outer.trackAlbum = trackinfo.album;
        } else
        {
            outer.trackArtist = "";
            outer.trackTitle = "";
            outer.trackAlbum = "";
        }
        outer.trackComment = "";
        outer.stationUrl = val$a.url;
        Shoutcastradio_1586547407_405980932c.access$5000(outer);
        // Set only after every field has been assigned.
        outer.trackInfoAvailable = true;
        Shoutcastradio_1586547407_405980932c.access$5400(outer);
        outer.showDialog(2);
    }
}
