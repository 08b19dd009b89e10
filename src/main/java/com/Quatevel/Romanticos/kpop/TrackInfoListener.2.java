package com.Quatevel.Romanticos.kpop;

/**
 * On track info, removes dialog 3, fills the owner's track fields for this item, marks it ready
 * and shows dialog 2.
 */
final class TrackInfoListener implements TrackInfoCallback {

   final Shoutcastradio_1586548532_6466ad2e5a this$0;    final AudioItem item;

    TrackInfoListener(Shoutcastradio_1586548532_6466ad2e5a this$0, AudioItem audioitem) {
        this.this$0 =     this$0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1586548532_6466ad2e5a.access$5200(this$0);
        this$0.itemId = item.id;
        if (trackinfo != null) {
            this$0.artist = trackinfo.artist;
            this$0.title = trackinfo.title;
            this$0.album =trackinfo.album;
        } else {
            this$0.artist="";
            this$0.title = "";
            this$0.album = "";
        }
        this$0.genre ="";
        this$0.itemUrl = item.url;
        Shoutcastradio_1586548532_6466ad2e5a.access$5000(this$0);
        this$0.ready = true;
        Shoutcastradio_1586548532_6466ad2e5a.access$5400(this$0);
        this$0.showDialog(2);
    }
}
