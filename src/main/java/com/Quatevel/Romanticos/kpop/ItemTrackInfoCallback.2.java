package com.Quatevel.Romanticos.kpop;

/**
 * Fills the activity's song fields from the track info of one item, then marks the player ready.
 */
final class ItemTrackInfoCallback implements TrackInfoCallback {

    /**
     * The activity that requested the metadata.
     */
    final Shoutcastradio_1586548816_bb7246c947 activity;

    /**
     * The audio item whose metadata is being requested.
     */
    final AudioItem item;

    /**
     * Creates a new TrackInfo callback for the specified audio item.
     *
     * @param activity The activity that requested the metadata.
     * @param item The audio item whose metadata is being requested.
     */
    ItemTrackInfoCallback(Shoutcastradio_1586548816_bb7246c947 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before any field changes, and dialog 2 is shown last.
        activity.removeDialog(3);

        // View contents
        activity.showSongNotification();
        activity.songTitle = item.title;
        // A null trackInfo sets artist, album and genre to empty strings.
        if (trackInfo != null) {
            activity.songArtist = trackInfo.artist;
            activity.songAlbum = trackInfo.album;
            activity.songGenre = trackInfo.genre;
        } else {
            activity.songArtist = "";
            activity.songAlbum = "";
            activity.songGenre = "";
        }

        activity.songDetails = "";

        // Album art
        activity.songAlbumArt = item.albumArt;
        activity.setNotificationAlbumArt();

        // The flag is set before dialog 2 is shown.
        activity.isPlayerReady = true;

        activity.showExpandedSongNotification();

        // Let the user know that the track is ready
        activity.showDialog(2);
    }

}
