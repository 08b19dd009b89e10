package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548606_f0ac2e9e43_TrackInfoCallback implements TrackInfoCallback {
	final Shoutcastradio_1586548606_f0ac2e9e43 owner;
	final AudioItem audioItem;
	
	Shoutcastradio_1586548606_f0ac2e9e43_TrackInfoCallback(Shoutcastradio_1586548606_f0ac2e9e43 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	/**
	 * Fills the selection from the track info, or with empty strings when it is null, before
	 * updateNotification and showDialog(2) read it.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackDialog();
        
        owner.infoTitle = audioItem.title;
        if (trackInfo != null) {
	        owner.infoArtist = trackInfo.artist;
	        owner.infoAlbum = trackInfo.album;
	        owner.infoGenre = trackInfo.genre;
        }
        else {
	        owner.infoArtist = "";
	        owner.infoAlbum = "";
	        owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        
        owner.updateNotification();
        // Set before updatePlayerUI so that refresh sees the flag.
        owner.trackInfoReady = true;
        owner.updatePlayerUI();
        
        owner.showDialog(2);
	}
}
