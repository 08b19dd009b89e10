/*
 * Passes a resolved track for the item to the owner's onTrackResolved. On a resolve error it keeps
 * the message in the owner's errorMessage, but only for codes -3 and -1.
 */
package com.Quatevel.Romanticos.kpop;

final class ShoutcastradioResolveListener
implements TrackResolver.ResolveListener {
    final ShoutcastradioActivity owner;
    final AudioItem item;

    ShoutcastradioResolveListener(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.owner.onTrackResolved(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code leaves errorMessage as it was and shows nothing.
        if (code == -3 || code == -1) {
            this.owner.errorMessage = message;
        }
    }
}
