package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547726_f1f1957d56$16 implements TrackInfoCallback
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1586547726_f1f1957d56$16(Shoutcastradio_1586547726_f1f1957d56 activity, AudioItem item)
		{
		this.activity = activity;
		this.item = item;
		}

	/**
	 * Blank strings replace missing info so no artist, album or genre is carried over from an
	 * earlier track. trackInfoLoaded is set before dialog 2 is shown.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
		{
		activity.removeDialog(3);
		Shoutcastradio_1586547726_f1f1957d56.access$5200(activity);
		activity.currentTitle = item.title;
		if (trackInfo != null)
			{
			activity.currentArtist = trackInfo.artist;
			activity.currentAlbum = trackInfo.album;
			activity.currentGenre = trackInfo.genre;
			}
		else
			activity.currentArtist = activity.currentAlbum = activity.currentGenre = "";
		activity.currentComment = "";
		activity.currentUrl = item.url;
		Shoutcastradio_1586547726_f1f1957d56.access$5000(activity);
		activity.trackInfoLoaded = true;
		Shoutcastradio_1586547726_f1f1957d56.access$5400(activity);
		activity.showDialog(2);
		}
	}
