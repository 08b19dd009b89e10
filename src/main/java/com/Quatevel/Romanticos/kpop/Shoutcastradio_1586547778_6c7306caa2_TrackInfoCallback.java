package com.Quatevel.Romanticos.kpop;

/**
 * Track info for the selected content is now available
 */
final class Shoutcastradio_1586547778_6c7306caa2_TrackInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1586547778_6c7306caa2 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed first and dialog 2 is shown last.
        this$0.removeDialog(3);
        this$0.clearTrackDialog();

        this$0.infoTitle = val$item.title;
        if (null != trackinfo) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.title;
            this$0.infoGenre = trackinfo.album;
        }
        else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always reset, even when track info is present.
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;

        this$0.updateNotification();
        // trackInfoReady is set between updateNotification and updatePlayerUI.
        this$0.trackInfoReady = true;
        this$0.updatePlayerUI();
        this$0.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2_TrackInfoCallback(Shoutcastradio_1586547778_6c7306caa2 this0, AudioItem audioitem) {
        this$0 = this0;
        val$item = audioitem;
    }
}
