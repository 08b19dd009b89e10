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
	 * Same dialog sequence as TrackInfoListener, but with only the item's title and link and every
	 * other field empty.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void run()
	{
		outer.removeDialog(3);
		outer.setUpPlaylistInfo();
		outer.setLovedButtonVisibility();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoLabel = "";
		outer.infoComment = "";
		outer.infoLink = item.link;
		outer.setUpTrackInfo();
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}	
	
	private final AudioItem item;
	private final ShoutcastradioActivity outer;
}
