package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547726_f1f1957d56$17 implements Runnable
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1586547726_f1f1957d56$17(Shoutcastradio_1586547726_f1f1957d56 activity, AudioItem item)
		{
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Same end state as the track-info callback but with blank metadata. Here access$5400 runs
	 * before the fields are set rather than after.
	 */
	@Override
	public final void run()
		{
		activity.removeDialog(3);
		Shoutcastradio_1586547726_f1f1957d56.access$5200(activity);
		Shoutcastradio_1586547726_f1f1957d56.access$5400(activity);
		activity.currentTitle = item.title;
		activity.currentArtist = activity.currentAlbum = activity.currentGenre = "";
		activity.currentComment = "";
		activity.currentUrl = item.url;
		Shoutcastradio_1586547726_f1f1957d56.access$5000(activity);
		activity.trackInfoLoaded = true;
		activity.showDialog(2);
		}
	}
