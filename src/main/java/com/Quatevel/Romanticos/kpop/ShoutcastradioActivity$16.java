package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioActivity$16
implements TrackInfoCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$audioItem;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        } else {
            // With no track info, these fields are emptied so that none keeps the previous track's
            // value.
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$audioItem.description;
        ShoutcastradioActivity.access$5000(this.this$0);
        // Set only after every track field is filled, before dialog 2 is shown.
        this.this$0.trackInfoReady = true;
        ShoutcastradioActivity.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
