package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547726_f1f1957d56_NoInfoRunnable implements Runnable
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1586547726_f1f1957d56_NoInfoRunnable(Shoutcastradio_1586547726_f1f1957d56 activity, AudioItem item)
		{
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Same end state as the track-info callback but with blank metadata. Here updatePlayerUI runs
	 * before the fields are set rather than after.
	 */
	@Override
	public final void run()
		{
		activity.removeDialog(3);
		activity.clearTrackDialog();
		activity.updatePlayerUI();
		activity.infoTitle = item.title;
		activity.infoArtist = activity.infoAlbum = activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.updateNotification();
		activity.trackInfoReady = true;
		activity.showDialog(2);
		}
	}
