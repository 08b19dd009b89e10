package com.Quatevel.Romanticos.kpop;

/**
 * Fills the track fields without track info: title and description come from the item, and the
 * rest are emptied. It then shows dialog 2, like ShoutcastradioTrackInfoCallback.
 * Unlike there, updatePlayerUI runs before the fields are filled.
 */
final class ShoutcastradioNoInfoRunnable
implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$audioItem;

    ShoutcastradioNoInfoRunnable(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackDialog();
        this.this$0.updatePlayerUI();
        this.this$0.infoTitle = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$audioItem.description;
        this.this$0.updateNotification();
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
