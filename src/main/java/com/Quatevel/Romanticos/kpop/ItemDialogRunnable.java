package com.Quatevel.Romanticos.kpop;

/**
 * This class shows the track dialog for an item without any track information.
 */
final class ItemDialogRunnable implements Runnable {

    // Member Variables
    final AudioItem item;
    final Shoutcastradio_1586548465_e14a9a337c activity;

    ItemDialogRunnable(Shoutcastradio_1586548465_e14a9a337c _activity,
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
        // dialog is marked pending.
        activity.refreshTrackInfo();

        // Set the internal state we need to produce the dialog for the given track and
        // station.
        activity.dialogStationName = item.name;
        // Every track field is blank. Only the station name and URL come from the item.
        activity.dialogTrackTitle = "";
        activity.dialogTrackArtist = "";
        activity.dialogTrackAlbum = "";
        activity.dialogTrackUrl = "";
        activity.dialogStationUrl = item.url;
        activity.applyTrackDialog();
        activity.trackDialogPending = true;
        activity.showDialog(2);
    }

}
