package com.Quatevel.Romanticos.kpop;

/**
 * Resolve callback bound to one audio item. On success it passes the item and the resolved track
 * to the activity.
 */
final class ShoutcastradioResolveListener
implements TrackResolver.ResolveListener {
    final ShoutcastradioActivity this$0;
    final AudioItem val$audioItem;

    ShoutcastradioResolveListener(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.this$0.onTrackResolved(this.val$audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep the message on the activity. Any other code is ignored here.
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
