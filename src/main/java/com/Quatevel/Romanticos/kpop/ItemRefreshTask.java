package com.Quatevel.Romanticos.kpop;

/**
 * Works like ItemTrackInfoCallback without track info: the title and art come from the item and
 * the other fields are cleared.
 */
final class ItemRefreshTask implements Runnable {

    /**
     * The activity that requested the metadata.
     */
    final Shoutcastradio_1586548816_bb7246c947 activity;

    /**
     * The audio item whose metadata is being requested.
     */
    final AudioItem item;
    
    /**
     * Creates a new refresh task for the specified audio item.
     *
     * @param activity The activity that requested the metadata.
     * @param item The audio item whose metadata is being requested.
     */
    ItemRefreshTask(Shoutcastradio_1586548816_bb7246c947 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        // View contents
        activity.showSongNotification();
        // Here the expanded notification is shown before the song fields are assigned.
        activity.showExpandedSongNotification();
        activity.songTitle = item.title;
        activity.songArtist = "";
        activity.songAlbum = "";
        activity.songGenre = "";
        activity.songDetails = "";
        activity.songAlbumArt = item.albumArt;
        activity.setNotificationAlbumArt();

        activity.isPlayerReady = true;

        // Let the user know that the track is ready
        activity.showDialog(2);
    }

}
