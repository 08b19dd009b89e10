/*
 * Handles a track with no info: closes dialog 3, clears the track dialog, takes title and
 * description from item, blanks the rest, marks info ready and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547906_452761885f_NoInfoRunnable
 implements Runnable
{

@Override
public final void run()
{
 outer.removeDialog(3);
 outer.clearTrackDialog();
 // Called before any field changes.
 outer.updatePlayerUI();
 
 outer.infoTitle = item.title;
 outer.infoArtist = "";
 outer.infoAlbum = "";
 outer.infoGenre = "";
 outer.infoComment = "";
 outer.infoDescription = item.description;
 outer.updateNotification();
 outer.trackInfoReady = true;
 outer.showDialog(2);
}

Shoutcastradio_1586547906_452761885f_NoInfoRunnable(Shoutcastradio_1586547906_452761885f activity, AudioItem audioItem)
{
	 outer = activity;
	 item = audioItem;
}

final Shoutcastradio_1586547906_452761885f outer;
final AudioItem item;
}
