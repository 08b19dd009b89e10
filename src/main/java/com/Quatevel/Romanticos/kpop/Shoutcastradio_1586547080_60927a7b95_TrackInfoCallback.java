/*
 * Once track info for item arrives, closes dialog 3, copies item and info fields into the owner,
 * refreshes the notification and player UI, then opens dialog 2. A null TrackInfo blanks artist,
 * album and genre.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547080_60927a7b95_TrackInfoCallback implements TrackInfoCallback
{
	final Shoutcastradio_1586547080_60927a7b95 owner;
	final AudioItem item;
	
	Shoutcastradio_1586547080_60927a7b95_TrackInfoCallback(final Shoutcastradio_1586547080_60927a7b95 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.clearTrackDialog();
		owner.infoTitle = this.item.title;
		if (trackInfo != null)
		{
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = this.item.description;
		owner.updateNotification();
		// Set after updateNotification, which therefore runs while the flag still holds its
		// earlier value.
		owner.trackInfoReady = true;
		owner.updatePlayerUI();
		owner.showDialog(2);
	}
}
