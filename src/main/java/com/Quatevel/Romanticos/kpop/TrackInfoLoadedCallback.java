package com.Quatevel.Romanticos.kpop;

// Fills the SHOUTcast activity's track info from the loaded details and shows the track info dialog.
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Shoutcastradio_1586547457_10693d8d5e activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1586547457_10693d8d5e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);

        Shoutcastradio_1586547457_10693d8d5e.access$5200(activity);

        activity.trackInfoTitle = item.title;
        // With no info, the fields are blanked so the dialog does not show the previous track's
        // values.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoSong = info.song;
            activity.trackInfoAlbum = info.album;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoSong = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoExtra = "";
        activity.trackInfoDescription = item.description;

        Shoutcastradio_1586547457_10693d8d5e.access$5000(activity);

        // The flag is set only after every track info field has been filled.
        activity.trackInfoRequested = true;

        Shoutcastradio_1586547457_10693d8d5e.access$5400(activity);

        activity.showDialog(2);
    }
}
