package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547143_03fced3eae$17 implements Runnable {

	Shoutcastradio_1586547143_03fced3eae$17(Shoutcastradio_1586547143_03fced3eae outer, AudioItem audioitem) {
		owner = outer;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1586547143_03fced3eae.access$5200(owner);
		Shoutcastradio_1586547143_03fced3eae.access$5400(owner);
		// Only the title and subtitle come from the item. Every other field is blank.
		owner.itemTitle = item.title;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.extra = "";
		owner.itemSubtitle = item.subtitle;
		Shoutcastradio_1586547143_03fced3eae.access$5000(owner);
		owner.infoReady = true;
		owner.showDialog(2);
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
	final AudioItem item;
}
