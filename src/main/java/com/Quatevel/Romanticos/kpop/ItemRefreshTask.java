package com.Quatevel.Romanticos.kpop;

/**
 * Works like ItemTrackInfoCallback without track info: the title and description come from the
 * item and the other fields are cleared.
 */
final class ItemRefreshTask implements Runnable {

    /**
     * The activity that requested the metadata.
     */
    final ShoutcastradioActivity activity;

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
    ItemRefreshTask(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        // View contents
        activity.clearTrackDialog();
        // Here the player bar is updated before the info fields are assigned.
        activity.updatePlayerUI();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateNotification();

        activity.trackInfoReady = true;

        // Let the user know that the track is ready
        activity.showDialog(2);
    }

}
