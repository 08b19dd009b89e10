/*
 * Relays the outcome of resolving the item's URL to the activity: a stream goes to
 * onTrackResolved, and an error sets errorMessage for codes -1 and -3.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586548869_f6425bc113_ResolveListener implements TrackResolver.ResolveListener {
    final Shoutcastradio_1586548869_f6425bc113 outer;
    final AudioItem nextTrackPlayItem;

    Shoutcastradio_1586548869_f6425bc113_ResolveListener(final Shoutcastradio_1586548869_f6425bc113 outer, final AudioItem nextTrackPlayItem) {
        this.outer = outer;
        this.nextTrackPlayItem = nextTrackPlayItem;
    }

    @Override
    public void onError(final String message, final int code) {
        // Both cases fall through to one assignment; TrackResolver posts no other error code.
        switch (code) {
            case -1:
            case -3: {
                this.outer.errorMessage = message;
            }
        }
    }

    @Override
    public void onResolved(final ResolvedTrack resolvedTrack) {
        // The resolved track carries only the stream, so the stored item pairs it with the entry
        // it came from.
        this.outer.onTrackResolved(this.nextTrackPlayItem, resolvedTrack);
    }
}
