package com.Quatevel.Romanticos.kpop;

/**
 * Fills the activity's dialog fields from the fetched info, then removes dialog 3 and shows dialog
 * 2.
 */
final class Shoutcastradio_1586547519_d74fa0ee7e$16 implements TrackInfoCallback {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;
   final AudioItem item;

   Shoutcastradio_1586547519_d74fa0ee7e$16
      (Shoutcastradio_1586547519_d74fa0ee7e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      Shoutcastradio_1586547519_d74fa0ee7e.access$5200(this.activity);
      this.activity.dialogItemTitle = this.item.title;
      // With null info, artist, title and album are set to empty strings, never left null.
      if(trackInfo != null) {
         this.activity.dialogArtist = trackInfo.artist;
         this.activity.dialogTrackTitle = trackInfo.title;
         this.activity.dialogAlbum = trackInfo.album;
      } else {
         this.activity.dialogArtist = "";
         this.activity.dialogTrackTitle = "";
         this.activity.dialogAlbum = "";
      }

      this.activity.dialogNotes = "";
      this.activity.dialogItemDescription = this.item.description;
      Shoutcastradio_1586547519_d74fa0ee7e.access$5000(this.activity);
      this.activity.showingTrackInfo = true;
      Shoutcastradio_1586547519_d74fa0ee7e.access$5400(this.activity);
      this.activity.showDialog(2);
   }
}
