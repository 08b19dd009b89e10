/*
 * Fills the screen's info as if track info came back empty: title and description come from the
 * item, and artist, album, genre and comment are blanked.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548869_f6425bc113_NoInfoRunnable implements Runnable
{
	final Shoutcastradio_1586548869_f6425bc113 outer;
	final AudioItem item;

	Shoutcastradio_1586548869_f6425bc113_NoInfoRunnable(final Shoutcastradio_1586548869_f6425bc113 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.clearTrackDialog();
		// The player view is refreshed here, before the info fields and trackInfoReady are set
		// below.
		this.outer.updatePlayerUI();
		this.outer.infoTitle = item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = item.description;
		this.outer.updateNotification();
		this.outer.trackInfoReady = true;
		this.outer.showDialog(2);
	}
}
