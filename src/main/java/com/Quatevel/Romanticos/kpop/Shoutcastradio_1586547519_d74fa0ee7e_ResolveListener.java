/*
 * Binds a resolve request to one AudioItem so that the result reaches the activity together with
 * the item it belongs to. Success goes to onTrackResolved, and errors touch only errorMessage.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547519_d74fa0ee7e_ResolveListener implements TrackResolver.ResolveListener {
   final Shoutcastradio_1586547519_d74fa0ee7e activity;
   final AudioItem item;

   Shoutcastradio_1586547519_d74fa0ee7e_ResolveListener
      (Shoutcastradio_1586547519_d74fa0ee7e activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResolved(ResolvedTrack resolvedTrack) {
      // The item stored at construction is passed along, so the activity gets it together with the
      // result.
      this.activity.onTrackResolved(this.item, resolvedTrack);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 keep the message in errorMessage. Other codes are ignored.
      if (code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }

   }
}
