package com.Quatevel.Romanticos.kpop;

/**
 * Shows the track info dialog for an item without additional track info.
 */
final class ShowTrackInfoTask implements Runnable 
{
	ShowTrackInfoTask(final ShoutcastradioActivity showTrackInfo, final AudioItem item)
	{
		outer = showTrackInfo;
		this.item = item;
	}

	/**
	 * Same fields as TrackInfoListener with no info: only the item's title and description, every
	 * other field empty. updatePlayerUI runs before the fields are set.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearTrackDialog();
		outer.updatePlayerUI();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.updateNotification();
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}	
	
	private final AudioItem item;
	private final ShoutcastradioActivity outer;
}
