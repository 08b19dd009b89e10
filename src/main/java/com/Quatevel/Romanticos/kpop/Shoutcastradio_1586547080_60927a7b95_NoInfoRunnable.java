/*
 * Fills the track fields of a Shoutcastradio_1586547080_60927a7b95 screen without track info, in
 * the same steps as ShoutcastradioNoInfoRunnable: the item's title and description, the other
 * fields emptied, then dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547080_60927a7b95_NoInfoRunnable implements Runnable
{
	final Shoutcastradio_1586547080_60927a7b95 owner;
	final AudioItem item;
	
	Shoutcastradio_1586547080_60927a7b95_NoInfoRunnable(final Shoutcastradio_1586547080_60927a7b95 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearTrackDialog();
		// Runs before the fields are filled and trackInfoReady is set.
		owner.updatePlayerUI();
		owner.infoTitle = this.item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = this.item.description;
		owner.updateNotification();
		owner.trackInfoReady = true;
		owner.showDialog(2);			
	}
}
