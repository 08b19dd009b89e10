package com.Quatevel.Romanticos.kpop;

/**
 * This class receives the track information loaded for an item and shows the track dialog.
 */
final class ItemTrackInfoCallback implements TrackInfoCallback {

    // Member Variables
    final AudioItem item;
    final Shoutcastradio_1586548465_e14a9a337c activity;


    ItemTrackInfoCallback(Shoutcastradio_1586548465_e14a9a337c _activity,
                          AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    // Implementing TrackInfoCallback methods
    @Override
    public final void onTrackInfo(TrackInfo track) {

        // Turn off the dialog.
        activity.removeDialog(3);

        activity.clearTrackDialog();

        // Set the internal state we need to produce the dialog for the given track and
        // station.
        activity.dialogStationName = item.name;
        // A null track leaves title, artist and album blank, so the dialog shows only the station.
        if (track == null) {
            activity.dialogTrackTitle = "";
            activity.dialogTrackArtist = "";
            activity.dialogTrackAlbum = "";
        } else {
            activity.dialogTrackTitle = track.title;
            activity.dialogTrackArtist = track.artist;
            activity.dialogTrackAlbum = track.album;
        }
        // The track URL is always blank here. Only the station URL comes from the item.
        activity.dialogTrackUrl = "";
        activity.dialogStationUrl = item.url;
        activity.applyTrackDialog();
        // Marked pending before refreshTrackInfo and showDialog run.
        activity.trackDialogPending = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }
}
