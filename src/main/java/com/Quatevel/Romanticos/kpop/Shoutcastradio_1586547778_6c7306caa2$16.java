package com.Quatevel.Romanticos.kpop;

/**
 * Track info for the selected content is now available
 */
final class Shoutcastradio_1586547778_6c7306caa2$16 implements TrackInfoCallback {
    final Shoutcastradio_1586547778_6c7306caa2 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed first and dialog 2 is shown last.
        this$0.removeDialog(3);
        Shoutcastradio_1586547778_6c7306caa2.access$5200(this$0);

        this$0.itemUrl = val$item.url;
        if (null != trackinfo) {
            this$0.artist = trackinfo.artist;
            this$0.title = trackinfo.title;
            this$0.album = trackinfo.album;
        }
        else {
            this$0.artist = "";
            this$0.title = "";
            this$0.album = "";
        }
        // The artwork URL is always reset, even when track info is present.
        this$0.artworkUrl = "";
        this$0.itemName = val$item.name;

        Shoutcastradio_1586547778_6c7306caa2.access$5000(this$0);
        // trackInfoReady is set between access$5000 and access$5400.
        this$0.trackInfoReady = true;
        Shoutcastradio_1586547778_6c7306caa2.access$5400(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2$16(Shoutcastradio_1586547778_6c7306caa2 this0, AudioItem audioitem) {
        this$0 = this0;
        val$item = audioitem;
    }
}
