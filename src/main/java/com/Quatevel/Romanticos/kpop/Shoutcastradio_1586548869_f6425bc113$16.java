package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548869_f6425bc113$16 implements TrackInfoCallback
{
    final Shoutcastradio_1586548869_f6425bc113 outer;
    final AudioItem item;

    Shoutcastradio_1586548869_f6425bc113$16(final Shoutcastradio_1586548869_f6425bc113 this$0, final AudioItem item) {
        this.outer = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1586548869_f6425bc113.access$5200(this.outer);
        this.outer.infoTitle = item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoYear = trackInfo.year;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoYear = "";
            this.outer.infoGenre = "";
        }
        this.outer.s_duration = "";
        this.outer.infoThemeSong = item.themeSong;
        Shoutcastradio_1586548869_f6425bc113.access$5000(this.outer);
        this.outer.b_inforMode = true;
        Shoutcastradio_1586548869_f6425bc113.access$5400(this.outer);
        this.outer.showDialog(2);
    }
}
