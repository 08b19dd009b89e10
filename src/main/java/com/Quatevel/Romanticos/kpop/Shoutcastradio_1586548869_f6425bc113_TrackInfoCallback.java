/*
 * Applies fetched track info to the screen. Title and description always come from the item, while
 * artist, album and genre come from the info or are blanked when it is null. Dialog 3 closes first
 * and dialog 2 opens last, after the notification and the player view have the new values.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548869_f6425bc113_TrackInfoCallback implements TrackInfoCallback
{
    final Shoutcastradio_1586548869_f6425bc113 outer;
    final AudioItem item;

    Shoutcastradio_1586548869_f6425bc113_TrackInfoCallback(final Shoutcastradio_1586548869_f6425bc113 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.clearTrackDialog();
        this.outer.infoTitle = item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = item.description;
        this.outer.updateNotification();
        this.outer.trackInfoReady = true;
        this.outer.updatePlayerUI();
        this.outer.showDialog(2);
    }
}
