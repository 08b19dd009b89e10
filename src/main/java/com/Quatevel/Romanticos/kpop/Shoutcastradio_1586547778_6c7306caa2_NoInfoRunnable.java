/*
 * Used when no track info is available for item. It closes dialog 3 and clears the track dialog,
 * then takes the title and description from the item and blanks artist, album, genre and comment.
 * Finally it updates the notification, marks info ready and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547778_6c7306caa2_NoInfoRunnable implements Runnable {
    final Shoutcastradio_1586547778_6c7306caa2 owner;
    final AudioItem item;

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.clearTrackDialog();
        // Here updatePlayerUI runs before the fields are filled and before trackInfoReady is set.
        owner.updatePlayerUI();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;

        owner.updateNotification();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    Shoutcastradio_1586547778_6c7306caa2_NoInfoRunnable(Shoutcastradio_1586547778_6c7306caa2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
}
