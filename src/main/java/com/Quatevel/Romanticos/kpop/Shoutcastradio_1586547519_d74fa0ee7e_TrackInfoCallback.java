/*
 * Handles the arrival of track info for one AudioItem. It dismisses dialog 3 and clears the
 * previous track dialog. It then stores the title and description from the item and three fields
 * from the info. Finally it updates the notification and player UI and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547519_d74fa0ee7e_TrackInfoCallback implements TrackInfoCallback {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;
   final AudioItem item;

   Shoutcastradio_1586547519_d74fa0ee7e_TrackInfoCallback
      (Shoutcastradio_1586547519_d74fa0ee7e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      this.activity.clearTrackDialog();
      this.activity.infoTitle = this.item.title;
      // A null result blanks the three fields instead of keeping the previous track's values.
      if(trackInfo != null) {
         this.activity.infoArtist = trackInfo.artist;
         this.activity.infoAlbum = trackInfo.title;
         this.activity.infoGenre = trackInfo.album;
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoGenre = "";
      }

      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.description;
      this.activity.updateNotification();
      this.activity.trackInfoReady = true;
      this.activity.updatePlayerUI();
      this.activity.showDialog(2);
   }
}
