package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547726_f1f1957d56_TrackInfoCallback implements TrackInfoCallback
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1586547726_f1f1957d56_TrackInfoCallback(Shoutcastradio_1586547726_f1f1957d56 activity, AudioItem item)
		{
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Blank strings replace missing info so no artist, album or genre is carried over from an
	 * earlier track. trackInfoReady is set before dialog 2 is shown.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
		{
		activity.removeDialog(3);
		activity.clearTrackDialog();
		activity.infoTitle = item.title;
		if (trackInfo != null)
			{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
			}
		else
			activity.infoArtist = activity.infoAlbum = activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.updateNotification();
		activity.trackInfoReady = true;
		activity.updatePlayerUI();
		activity.showDialog(2);
		}
	}
