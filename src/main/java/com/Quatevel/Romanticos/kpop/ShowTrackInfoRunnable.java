package com.Quatevel.Romanticos.kpop;

final class ShowTrackInfoRunnable
  implements Runnable
{
	final AudioItem item;
	final Audioplayer_1583166750_fe2fd79a34 activity;

	ShowTrackInfoRunnable(Audioplayer_1583166750_fe2fd79a34 audioplayer_1583166750_fe2fd79a34, AudioItem audioitem)
	{
		super();
		activity = audioplayer_1583166750_fe2fd79a34;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Audioplayer_1583166750_fe2fd79a34.access$5300(activity);
		// Here access$5500 runs before trackInfoReady is set, unlike in TrackInfoListener.
		Audioplayer_1583166750_fe2fd79a34.access$5500(activity);
		activity.infoTitle = item.title;
		// Only title and description are known here; the other fields are cleared.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1583166750_fe2fd79a34.access$5100(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
