/*
 * Fallback for an item without track info: closes dialog 3, clears the track dialog, takes title
 * and description from the item with other fields blank, marks info ready and opens dialog 2.
 */
package com.Quatevel.Romanticos.kpop;

final class Shoutcastradio_1586547578_ee7d4c6e8e_NoInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1586547578_ee7d4c6e8e owner;
  final AudioItem item;

  Shoutcastradio_1586547578_ee7d4c6e8e_NoInfoRunnable(Shoutcastradio_1586547578_ee7d4c6e8e owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.clearTrackDialog();
    // Called before the fields below change, so it runs against the previous values.
    this.owner.updatePlayerUI();
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.description;
    this.owner.updateNotification();
    this.owner.trackInfoReady = true;
    this.owner.showDialog(2);
  }
}
