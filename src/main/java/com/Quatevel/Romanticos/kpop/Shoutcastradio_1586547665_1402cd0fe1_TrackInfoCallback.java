package com.Quatevel.Romanticos.kpop;

/**
 * Fills the info dialog from the item plus the service's track info.
 */
final class Shoutcastradio_1586547665_1402cd0fe1_TrackInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1586547665_1402cd0fe1 activity;
    final AudioItem item;

    Shoutcastradio_1586547665_1402cd0fe1_TrackInfoCallback(Shoutcastradio_1586547665_1402cd0fe1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.Quatevel.Romanticos.kpop.TrackInfoCallback#onTrackInfo(com.Quatevel.Romanticos.kpop
     * .TrackInfo)
     */
    @Override
    public final void onTrackInfo(TrackInfo track) {
        // Turn off the 'loading' indicator (dialog 3)
        activity.removeDialog(3);
        // Drop the old info dialog
        activity.clearTrackDialog();
        // Assemble the current track info from the item's data
        // and the track info from the service
        activity.infoTitle = item.title;
        // A null track leaves artist, album and genre empty rather than null.
        if (track != null) {
            activity.infoArtist = track.artist;
            activity.infoAlbum = track.album;
            activity.infoGenre = track.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is always empty here, whatever the service returned.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // The notification is updated before the info is marked ready and before the player bar is
        // updated and the dialog shown.
        activity.updateNotification();
        activity.trackInfoReady = true;
        activity.updatePlayerUI();
        // Show the info dialog (dialog 2)
        activity.showDialog(2);
    }
}
