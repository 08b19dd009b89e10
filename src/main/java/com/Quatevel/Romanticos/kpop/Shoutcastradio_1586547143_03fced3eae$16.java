package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547143_03fced3eae$16 implements TrackInfoCallback {

	Shoutcastradio_1586547143_03fced3eae$16(Shoutcastradio_1586547143_03fced3eae outer, AudioItem audioitem) {
		owner = outer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		owner.removeDialog(3);
		Shoutcastradio_1586547143_03fced3eae.access$5200(owner);
		owner.itemTitle = item.title;
		// A null result still clears every field, so the previous item's artist, album and genre
		// do not carry over.
		if (track_info != null) {
			owner.artist = track_info.artist;
			owner.album = track_info.album;
			owner.genre = track_info.genre;
		} else {
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}
		owner.extra = "";
		owner.itemSubtitle = item.subtitle;
		Shoutcastradio_1586547143_03fced3eae.access$5000(owner);
		owner.infoReady = true;
		Shoutcastradio_1586547143_03fced3eae.access$5400(owner);
		owner.showDialog(2);
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
	final AudioItem item;
}
