/*
 * Runnable that closes dialog 3, resets and refreshes the player display, and fills the activity's
 * info fields from the item's title and description, leaving artist, album, genre and comment
 * empty. It then pushes the notification update and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

// Shows the track info dialog with only the item's own details.
final class InfoReadyRunnable implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    InfoReadyRunnable(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackDialog();
        activity.updatePlayerUI();

        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;

        activity.updateNotification();

        // The flag is set before showDialog(2), so it is already true when that dialog is created.
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
