package com.Quatevel.Romanticos.kpop;

/**
 * Fills the track fields without track info: title and description come from the item, and the
 * rest are emptied. It then shows dialog 2, like ShoutcastradioTrackInfoCallback.
 * Unlike there, updatePlayerUI runs before the fields are filled.
 */
final class ShoutcastradioNoInfoRunnable
implements Runnable {
    final ShoutcastradioActivity owner;
    final AudioItem item;

    ShoutcastradioNoInfoRunnable(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackDialog();
        this.owner.updatePlayerUI();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.updateNotification();
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
