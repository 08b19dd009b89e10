package com.Quatevel.Romanticos.kpop;

/**
 * Bound to one AudioItem, and hands each resolved track to the owner together with that item.
 */
final class TrackResolveListener implements TrackResolver.ResolveListener {

   final Shoutcastradio_1586548532_6466ad2e5a this$0;    final AudioItem item;

    TrackResolveListener(Shoutcastradio_1586548532_6466ad2e5a this$0, AudioItem audioitem) {
        this.this$0 =     this$0;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        Shoutcastradio_1586548532_6466ad2e5a.access$3100(this$0, item, resolvedtrack);
    }

    @Override
    public final void onMessage(String s, int i) {
        // Only message codes -3 and -1 are stored as the owner's error message. Other codes are
        // dropped.
        switch (i) {
            case -3:
            case -1:
                this$0.errorMessage =s;
                break;

            default:
                break;
        }
    }
}
