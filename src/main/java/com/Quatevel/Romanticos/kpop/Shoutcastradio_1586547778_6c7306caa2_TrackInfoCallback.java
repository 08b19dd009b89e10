package com.Quatevel.Romanticos.kpop;

/**
 * Track info for the selected content is now available
 */
final class Shoutcastradio_1586547778_6c7306caa2_TrackInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1586547778_6c7306caa2 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed first and dialog 2 is shown last.
        owner.removeDialog(3);
        owner.clearTrackDialog();

        owner.infoTitle = item.title;
        if (null != trackinfo) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.title;
            owner.infoGenre = trackinfo.album;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment is always reset, even when track info is present.
        owner.infoComment = "";
        owner.infoDescription = item.description;

        owner.updateNotification();
        // trackInfoReady is set between updateNotification and updatePlayerUI.
        owner.trackInfoReady = true;
        owner.updatePlayerUI();
        owner.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2_TrackInfoCallback(Shoutcastradio_1586547778_6c7306caa2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
}
