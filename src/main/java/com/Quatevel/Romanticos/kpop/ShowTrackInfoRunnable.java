/*
 * Copies an audio item's title and description into the activity's track info fields, blanks
 * artist, album, genre and comment, and refreshes the notification before dismissing dialog 3.
 */
package com.Quatevel.Romanticos.kpop;

final class ShowTrackInfoRunnable
  implements Runnable
{
	final AudioItem item;
	final ShoutcastradioActivity activity;

	ShowTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		super();
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackDialog();
		// Here updatePlayerUI runs before trackInfoReady is set, unlike in TrackInfoListener.
		activity.updatePlayerUI();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.updateNotification();
		activity.trackInfoReady = true;
		// trackInfoReady is set just before dialog 2 is shown.
		activity.showDialog(2);
	}
}
