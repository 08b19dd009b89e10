package com.Quatevel.Romanticos.kpop;

/**
 * This class receives the track information loaded for an item and shows the track dialog.
 */
final class ItemTrackInfoCallback implements TrackInfoCallback {

    // Member Variables
    final AudioItem item;
    final ShoutcastradioActivity activity;


    ItemTrackInfoCallback(ShoutcastradioActivity _activity,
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
        activity.infoTitle = item.title;
        // A null track leaves title, artist and album blank, so the dialog shows only the station.
        if (track == null) {
            activity.infoAlbum = "";
            activity.infoArtist = "";
            activity.infoGenre = "";
        } else {
            activity.infoAlbum = track.title;
            activity.infoArtist = track.artist;
            activity.infoGenre = track.album;
        }
        // The comment is always blank here; the description comes from the item.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateNotification();
        // Marked ready before updatePlayerUI and showDialog run.
        activity.trackInfoReady = true;
        activity.updatePlayerUI();
        activity.showDialog(2);
    }
}
