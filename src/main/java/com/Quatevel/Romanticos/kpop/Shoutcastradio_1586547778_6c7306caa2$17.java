package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547778_6c7306caa2$17 implements Runnable {
    final Shoutcastradio_1586547778_6c7306caa2 this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);

        Shoutcastradio_1586547778_6c7306caa2.access$5200(this$0);
        // Here access$5400 runs before the fields are filled and before trackInfoReady is set.
        Shoutcastradio_1586547778_6c7306caa2.access$5400(this$0);
        this$0.itemUrl = val$item.url;
        // Fields are cleared as in the track-info callback when it gets null.
        this$0.artist = "";
        this$0.title = "";
        this$0.album = "";
        this$0.artworkUrl = "";
        this$0.itemName = val$item.name;

        Shoutcastradio_1586547778_6c7306caa2.access$5000(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2$17(Shoutcastradio_1586547778_6c7306caa2 this0, AudioItem audioitem) {
        this$0 = this0;
        val$item = audioitem;
    }
}
