package com.Quatevel.Romanticos.kpop;

/**
 * Shows dialog 2 with the item's title and description and blank artist, track title, album and
 * notes. access$5400 runs before the fields are set here.
 */
final class Shoutcastradio_1586547519_d74fa0ee7e$17 implements Runnable {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;
   final AudioItem item;

   Shoutcastradio_1586547519_d74fa0ee7e$17
      (Shoutcastradio_1586547519_d74fa0ee7e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Shoutcastradio_1586547519_d74fa0ee7e.access$5200(this.activity);
      Shoutcastradio_1586547519_d74fa0ee7e.access$5400(this.activity);
      this.activity.dialogItemTitle = this.item.title;
      this.activity.dialogArtist = "";
      this.activity.dialogTrackTitle = "";
      this.activity.dialogAlbum = "";
      this.activity.dialogNotes = "";
      this.activity.dialogItemDescription = this.item.description;
      Shoutcastradio_1586547519_d74fa0ee7e.access$5000(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
