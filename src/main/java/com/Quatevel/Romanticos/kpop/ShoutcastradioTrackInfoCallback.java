/*
 * Fills the owner's track fields when track info arrives, then updates the notification and player
 * and shows dialog 2. Title and description always come from the item; artist, album and genre
 * come from the info.
 */
package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioTrackInfoCallback
implements TrackInfoCallback {
    final ShoutcastradioActivity owner;
    final AudioItem item;

    ShoutcastradioTrackInfoCallback(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.clearTrackDialog();
        this.owner.infoTitle = this.item.title;
        // A null info empties artist, album and genre instead of leaving the previous track's
        // values.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.updateNotification();
        this.owner.trackInfoReady = true;
        // Unlike ShoutcastradioNoInfoRunnable, this updatePlayerUI call comes after trackInfoReady
        // is set.
        this.owner.updatePlayerUI();
        this.owner.showDialog(2);
    }
}
