package com.Quatevel.Romanticos.kpop;

/**
 * Shows the info dialog using only the item's own data, with no service lookup.
 */
final class Shoutcastradio_1586547665_1402cd0fe1_NoInfoRunnable implements Runnable {
    final Shoutcastradio_1586547665_1402cd0fe1 activity;
    final AudioItem item;

    Shoutcastradio_1586547665_1402cd0fe1_NoInfoRunnable(Shoutcastradio_1586547665_1402cd0fe1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Turn off the 'loading' indicator (dialog 3)
        activity.removeDialog(3);

        // Drop the old info dialog
        activity.clearTrackDialog();
        // Here the player bar is updated before the fields are filled, unlike the received-info
        // callback.
        activity.updatePlayerUI();

        // Assemble the current track info from the item's data
        activity.infoTitle = item.title;
        // Without service data, artist, album and genre are left empty.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateNotification();

        // Marked available even though only the title and description are known.
        activity.trackInfoReady = true;
        // Show the info dialog (dialog 2)
        activity.showDialog(2);
    }
}
