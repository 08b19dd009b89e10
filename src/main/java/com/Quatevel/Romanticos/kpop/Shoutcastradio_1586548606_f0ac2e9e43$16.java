package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548606_f0ac2e9e43$16 implements TrackInfoCallback {
	final Shoutcastradio_1586548606_f0ac2e9e43 owner;
	final AudioItem audioItem;
	
	Shoutcastradio_1586548606_f0ac2e9e43$16(Shoutcastradio_1586548606_f0ac2e9e43 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	/**
	 * Fills the selection from the track info, or with empty strings when it is null, before
	 * applyTrackInfo and showDialog(2) read it.
	 */
	@Override
	public final void onInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.cancelLoadingDialog();
        
        owner.selectedTitle = audioItem.title;
        if (trackInfo != null) {
	        owner.selectedArtist = trackInfo.artist;
	        owner.selectedAlbum = trackInfo.album;
	        owner.selectedGenre = trackInfo.genre;
        }
        else {
	        owner.selectedArtist = "";
	        owner.selectedAlbum = "";
	        owner.selectedGenre = "";
        }
        owner.selectedComment = "";
        owner.selectedUrl = audioItem.url;
        
        owner.applyTrackInfo();
        // Set before updatePlayerUI so that refresh sees the pending flag.
        owner.playerDialogPending = true;
        owner.updatePlayerUI();
        
        owner.showDialog(2);
	}
}
