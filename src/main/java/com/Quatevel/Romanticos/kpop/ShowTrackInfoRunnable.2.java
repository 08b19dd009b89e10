package com.Quatevel.Romanticos.kpop;

/**
 * Same steps as TrackInfoListener but with no lookup result, so all text fields are blank.
 * access$5400 runs before the fields are set here.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1586548532_6466ad2e5a this$0;
	final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1586548532_6466ad2e5a this$0, AudioItem audioitem) {
        this.this$0 =     this$0;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1586548532_6466ad2e5a.access$5200(this$0);
        Shoutcastradio_1586548532_6466ad2e5a.access$5400(this$0);
        this$0.itemId = item.id;
        this$0.artist = "";
        this$0.title = "";
        this$0.album ="";
        this$0.genre = "";
        this$0.itemUrl = item.url;
        Shoutcastradio_1586548532_6466ad2e5a.access$5000(this$0);
        this$0.ready = true;
        this$0.showDialog(2);
    }
}
