/*
 * Callback bound to one AudioItem. When info arrives it closes dialog 3 and fills the owner's info
 * fields from the item's title and description and the info's artist, album and genre. It then
 * refreshes the notification and the player, and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547143_03fced3eae_TrackInfoCallback implements TrackInfoCallback {

	Shoutcastradio_1586547143_03fced3eae_TrackInfoCallback(Shoutcastradio_1586547143_03fced3eae outer, AudioItem audioitem) {
		owner = outer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		owner.removeDialog(3);
		owner.clearTrackDialog();
		owner.infoTitle = item.title;
		// A null result still clears every field, so the previous item's artist, album and genre
		// do not carry over.
		if (track_info != null) {
			owner.infoArtist = track_info.artist;
			owner.infoAlbum = track_info.album;
			owner.infoGenre = track_info.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.updateNotification();
		// Set once every field is assigned, before updatePlayerUI and showDialog(2) run.
		owner.trackInfoReady = true;
		owner.updatePlayerUI();
		owner.showDialog(2);
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
	final AudioItem item;
}
