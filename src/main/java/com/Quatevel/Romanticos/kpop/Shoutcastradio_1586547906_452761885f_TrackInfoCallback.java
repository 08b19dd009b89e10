/*
 * Processes track info for one AudioItem. It closes dialog 3 and clears the previous track dialog.
 * It copies the title and description from the item and the artist, album and genre from the info.
 * Then it updates the notification and player UI and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547906_452761885f_TrackInfoCallback
implements com.Quatevel.Romanticos.kpop.TrackInfoCallback
{

@Override
public final void onTrackInfo(TrackInfo track)
{
 outer.removeDialog(3);
 outer.clearTrackDialog();
 
 outer.infoTitle = item.title;
 // Null info blanks all three fields.
 if (track != null) {
     outer.infoArtist = track.artist;
     outer.infoAlbum = track.album;
     outer.infoGenre = track.genre;
 } else {
     outer.infoArtist = "";
     outer.infoAlbum = "";
     outer.infoGenre = "";
 }
 outer.infoComment = "";
 outer.infoDescription = item.description;
 outer.updateNotification();
 // The flag is set only after the notification has been updated.
 outer.trackInfoReady = true;
 outer.updatePlayerUI();
 outer.showDialog(2);
}

Shoutcastradio_1586547906_452761885f_TrackInfoCallback(Shoutcastradio_1586547906_452761885f activity, AudioItem audioItem)
{
	 outer = activity;
	 item = audioItem;
}

final Shoutcastradio_1586547906_452761885f outer;
final AudioItem item;
}
