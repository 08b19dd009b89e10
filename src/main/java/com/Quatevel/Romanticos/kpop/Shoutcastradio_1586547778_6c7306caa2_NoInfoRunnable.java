package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547778_6c7306caa2_NoInfoRunnable implements Runnable {
    final Shoutcastradio_1586547778_6c7306caa2 this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);

        this$0.clearTrackDialog();
        // Here updatePlayerUI runs before the fields are filled and before trackInfoReady is set.
        this$0.updatePlayerUI();
        this$0.infoTitle = val$item.title;
        // Fields are cleared as in the track-info callback when it gets null.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;

        this$0.updateNotification();
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2_NoInfoRunnable(Shoutcastradio_1586547778_6c7306caa2 this0, AudioItem audioitem) {
        this$0 = this0;
        val$item = audioitem;
    }
}
