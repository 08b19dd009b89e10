package com.Quatevel.Romanticos.kpop;

/**
 * This class shows the track dialog for an item without any track information.
 */
final class ItemDialogRunnable implements Runnable {

    // Member Variables
    final AudioItem item;
    final ShoutcastradioActivity activity;

    ItemDialogRunnable(ShoutcastradioActivity _activity,
                       AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    // Implementing Runnable methods
    @Override
    public final void run() {

        // Turn off the dialog.
        activity.removeDialog(3);

        activity.clearTrackDialog();
        // Unlike ItemTrackInfoCallback, the refresh runs before the fields are set and before the
        // dialog is marked ready.
        activity.updatePlayerUI();

        // Set the internal state we need to produce the dialog for the given track and
        // station.
        activity.infoTitle = item.title;
        // Every track field is blank. Only the station name and description come from the item.
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateNotification();
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }

}
