package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548606_f0ac2e9e43_NoInfoRunnable implements Runnable {
	final Shoutcastradio_1586548606_f0ac2e9e43 owner;
	final AudioItem audioItem;
	
	Shoutcastradio_1586548606_f0ac2e9e43_NoInfoRunnable(Shoutcastradio_1586548606_f0ac2e9e43 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	/**
	 * Like the info callback but without track info, so artist, album and genre are always empty.
	 * updatePlayerUI here runs before the selection changes and before trackInfoReady is set.
	 */
	@Override
	public final void run() {
        owner.removeDialog(3);
        owner.clearTrackDialog();
        owner.updatePlayerUI();
        
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        
        owner.updateNotification();
        owner.trackInfoReady = true;
        
        owner.showDialog(2);
	}
}
