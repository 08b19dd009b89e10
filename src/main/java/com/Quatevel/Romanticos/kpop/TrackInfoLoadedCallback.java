/*
 * Callback that closes dialog 3 and clears the track dialog, then fills the activity's info fields
 * from the item's title and description and from the loaded TrackInfo. After updating the
 * notification and setting trackInfoReady, it refreshes the player display and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

// Fills the SHOUTcast activity's track info from the loaded details and shows the track info dialog.
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    TrackInfoLoadedCallback(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);

        activity.clearTrackDialog();

        activity.infoTitle = item.title;
        // When info is null, artist, album and genre are set to empty strings rather than left
        // with values from an earlier track.
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.title;
            activity.infoGenre = info.album;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;

        activity.updateNotification();

        activity.trackInfoReady = true;

        // This runs after the info fields are filled, so the refreshed player display already
        // shows the new values.
        activity.updatePlayerUI();

        activity.showDialog(2);
    }
}
