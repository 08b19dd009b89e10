package com.Quatevel.Romanticos.kpop;

/**
 * Fills the track fields without track info: title and description come from the item, and the
 * rest are emptied. It then shows dialog 2, like ShoutcastradioActivity$16.
 */
final class ShoutcastradioActivity$17
implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$audioItem;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.this$0);
        ShoutcastradioActivity.access$5400(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$audioItem.description;
        ShoutcastradioActivity.access$5000(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
