/*
 * Forwards the outcome of resolving one AudioItem to owner. A resolved track goes to
 * onTrackResolved together with the item, and an error message is kept in errorMessage only for
 * codes -3 and -1.
 */
package com.Quatevel.Romanticos.kpop;

/**
 * Receives the result of resolving an audio item.
 */
final class Shoutcastradio_1586547778_6c7306caa2_ResolveListener implements TrackResolver.ResolveListener {
    final Shoutcastradio_1586547778_6c7306caa2 owner;
    final AudioItem item;

    @Override
    public final void onResolved(ResolvedTrack result) {
        owner.onTrackResolved(item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            // remember the error message
            owner.errorMessage = errorMessage;
        }
    }

    Shoutcastradio_1586547778_6c7306caa2_ResolveListener(Shoutcastradio_1586547778_6c7306caa2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
}
