/*
 * Handles the playing track when its path is not http: it drops dialogs 3 and 2, fills the info
 * fields from the item, updates the notification and shows dialog 2 rebuilt from them.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547143_03fced3eae_NoInfoRunnable implements Runnable {

	Shoutcastradio_1586547143_03fced3eae_NoInfoRunnable(Shoutcastradio_1586547143_03fced3eae outer, AudioItem audioitem) {
		owner = outer;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackDialog();
		owner.updatePlayerUI();
		// Only the title and description come from the item. Every other field is blank.
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.updateNotification();
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
	final AudioItem item;
}
