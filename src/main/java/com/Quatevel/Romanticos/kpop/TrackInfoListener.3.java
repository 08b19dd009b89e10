package com.Quatevel.Romanticos.kpop;

/**
 * TrackInfoListener receives the track info and shows it in the track info dialog.
 */
final class TrackInfoListener implements TrackInfoCallback 
{
	TrackInfoListener(final ShoutcastradioActivity showTrackInfo, final AudioItem item)
	{
		outer = showTrackInfo;
		this.item = item;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown. A null trackInfo produces the same empty
		// fields as ShowTrackInfoTask.
		outer.removeDialog(3);
		outer.setUpPlaylistInfo();
		outer.infoTitle = item.title;
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoLabel = trackInfo.label;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoLabel = "";
		}
		outer.infoComment = "";
		outer.infoLink = item.link;
		// Every info field is assigned before setUpTrackInfo() and showDialog(2).
		outer.setUpTrackInfo();
		outer.trackInfoShown = true;
		outer.setLovedButtonVisibility();
		outer.showDialog(2);
	}
	
	private final AudioItem item;
	private final ShoutcastradioActivity outer;
}
