package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioActivity$17 implements Runnable {
	// =========================================================================
	@Override
	public final void run() {
		// Same steps as onTrackInfo with no info, except that showPlayer runs before the fields
		// are filled.
		outer.removeDialog(3);
		outer.generateApiToken();
		outer.showPlayer();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackDescription = item.description;
		outer.updateNotification();
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}

	final ShoutcastradioActivity outer;
	final AudioItem item;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)	{
		super();
		outer = activity;
		item = audioitem;
	}
}
