package com.Quatevel.Romanticos.kpop;

// Shows the track info dialog with only the item's own details.
final class InfoReadyRunnable implements Runnable {

    final Shoutcastradio_1586547457_10693d8d5e activity;
    final AudioItem item;

    InfoReadyRunnable(Shoutcastradio_1586547457_10693d8d5e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, as in TrackInfoLoadedCallback.
        activity.removeDialog(3);
        Shoutcastradio_1586547457_10693d8d5e.access$5200(activity);
        Shoutcastradio_1586547457_10693d8d5e.access$5400(activity);

        activity.trackInfoTitle = item.title;
        // Artist, song, album and extra are blanked so the previous track's values are not shown.
        activity.trackInfoArtist = "";
        activity.trackInfoSong = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoExtra = "";
        activity.trackInfoDescription = item.description;

        Shoutcastradio_1586547457_10693d8d5e.access$5000(activity);

        activity.trackInfoRequested = true;
        activity.showDialog(2);
    }
}
