package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioTrackInfoCallback
implements TrackInfoCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$audioItem;

    ShoutcastradioTrackInfoCallback(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackDialog();
        this.this$0.infoTitle = this.val$audioItem.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            // With no track info, these fields are emptied so that none keeps the previous track's
            // value.
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$audioItem.description;
        this.this$0.updateNotification();
        // Set only after every track field is filled, before dialog 2 is shown.
        this.this$0.trackInfoReady = true;
        this.this$0.updatePlayerUI();
        this.this$0.showDialog(2);
    }
}
