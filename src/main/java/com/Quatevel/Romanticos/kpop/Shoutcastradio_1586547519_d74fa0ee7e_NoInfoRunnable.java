package com.Quatevel.Romanticos.kpop;

/**
 * Shows dialog 2 with the item's title and description and blank artist, track title, album and
 * notes. updatePlayerUI runs before the fields are set here.
 */
final class Shoutcastradio_1586547519_d74fa0ee7e_NoInfoRunnable implements Runnable {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;
   final AudioItem item;

   Shoutcastradio_1586547519_d74fa0ee7e_NoInfoRunnable
      (Shoutcastradio_1586547519_d74fa0ee7e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.clearTrackDialog();
      this.activity.updatePlayerUI();
      this.activity.infoTitle = this.item.title;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.description;
      this.activity.updateNotification();
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
   }
}
