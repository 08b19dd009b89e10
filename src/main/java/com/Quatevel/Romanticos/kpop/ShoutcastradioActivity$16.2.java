package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioActivity$16 implements TrackInfoCallback	{
	// =========================================================================
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.generateApiToken();
		outer.trackTitle = item.title;
		
		// With no info, the fields become empty strings rather than null before updateNotification
		// reads them.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		
		outer.trackComment = "";
		outer.trackDescription = item.description;
		outer.updateNotification();
		// Set after the notification update and before the player and dialog 2 are shown.
		outer.trackInfoShown = true;
		outer.showPlayer();
		outer.showDialog(2);
	}
	
	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		super();
		outer = activity;
		item = audioitem;
	}
}
