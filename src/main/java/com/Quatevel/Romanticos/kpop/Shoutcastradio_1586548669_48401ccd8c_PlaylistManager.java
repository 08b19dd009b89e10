/*
 * Runs playlist work one request at a time on a background thread. LOAD reads a stored playlist
 * file. EXPAND builds a new playlist from the last one plus track data in string-array resources.
 * SAVE writes the last playlist to a file. Each step records a PlaylistStatus in a field and in
 * private shared preferences, so the static helpers can report progress to other components, and
 * each request ends with a local broadcast for success or error. The static lastPlaylist carries a
 * playlist between requests, so EXPAND and SAVE fail with an error status unless a LOAD or
 * setLastPlaylist came first.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1586548669_48401ccd8c_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance of the service and by callers of getLastPlaylist and setLastPlaylist.
   * A successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it.
   */
  private static Playlist lastPlaylist = null;
  private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
  /**
   * Written on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
   * hence volatile. Once it is true in this instance, a later LOAD or EXPAND is reported as
   * cancelled.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander = null;
  private volatile Playlist.PlaylistLoader loader = null;
  /**
   * Holds the value last passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast
   * copy it, so setStatus must run before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1586548669_48401ccd8c_PlaylistManager()
  {
    super("Shoutcastradio_1586548669_48401ccd8c_PlaylistManager");
  }

  /**
   * Builds a LOAD request for the given file name. Its max age of 0 turns off the staleness test
   * in loadPlaylist, so a readable file is accepted however old it is.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.action.LOAD", null, paramContext, Shoutcastradio_1586548669_48401ccd8c_PlaylistManager.class);
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  // Returns null when the stored playlist is older than maxAgeMillis (if positive) or cannot be read.
  private Playlist loadPlaylist(String paramString, long maxAgeMillis)
  {
    // Kept in a field so onStartCommand and onDestroy can mark it cancelled while the read runs on
    // the worker thread.
    this.loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.loader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // The clock is read before the file, so age is measured from the start of the read.
        long now = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        // A cancelled read returns null without changing status, so it stays LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // Example: with the default of 86400000 ms, a file stamped 90000000 ms ago has age above
          // the limit and is STALE. A timestamp later than now gives a negative age, which is also
          // STALE. A max age of 0 or less skips both tests.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks, because the try block returns on every other path.
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * Static, so other components can read progress from stored preferences while no request is
   * running. It gives UNKNOWN when nothing is stored. The stored text must name a PlaylistStatus
   * constant, because valueOf throws otherwise.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus1;
  }

  public static String getActionPrefix()
  {
    return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.";
  }

  /**
   * Lets other code seed the playlist that a later EXPAND or SAVE works on.
   */
  static void setLastPlaylist(Playlist paramPlaylist)
  {
    lastPlaylist = paramPlaylist;
  }

  /**
   * A null playlist, or a null or empty name, goes straight to ERROR_SAVING. An IOException from
   * save prints its trace and falls through to the same error path.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The status was set to SAVING just before, so onDestroy will not cancel this loader
      // mid-write.
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // setStatus comes first because broadcastError copies the current status into its STATUS
    // extra.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * Updates the field and commits the name under the key STATUS. commit writes synchronously, so
   * the static readers see the change as soon as this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }

  /**
   * Either argument may be null, and then that extra is left out of the broadcast.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getLastPlaylist()
  {
    return lastPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Like isExpanding and isSavingOrExpanding, this only compares the stored status. It reflects
   * whichever request last called setStatus.
   */
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = readStatus(paramContextWrapper);
    return (localPlaylistStatus1 == PlaylistStatus.LOADING) || (localPlaylistStatus1 == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = readStatus(paramContextWrapper);
    return (localPlaylistStatus1 == PlaylistStatus.SAVING) || (localPlaylistStatus1 == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any request is handled, since every broadcast goes through it.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // The loader is skipped while status is SAVING, so a write in progress is not cut short. A
    // pending or running load or expansion is cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str4 = paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
        // Without the extra the limit is 86400000 ms, which is 24 hours.
        long maxAgeMillis = paramIntent.getLongExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str4 != null) && (!"".equals(str4)))
        {
          Playlist localPlaylist = loadPlaylist(str4, maxAgeMillis);
          // A cancel seen during the load outweighs its result and gives CANCELLED_LOADING, even
          // when a playlist was read.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (localPlaylist != null)
            {
              if (localPlaylist != null)
              {
                Intent localIntent1 = new Intent();
                localIntent1.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent1.addCategory("android.intent.category.DEFAULT");
                // Stored before the broadcast, so a receiver that calls getLastPlaylist finds the
                // new playlist.
                lastPlaylist = localPlaylist;
                localIntent1.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", str4);
                localIntent1.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                this.broadcastManager.sendBroadcast(localIntent1);
              }
              return;
            }
            // Null without cancellation sends STATUS, which is STALE, NOT_FOUND or ERROR_LOADING.
            Intent localIntent3 = new Intent();
            localIntent3.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent3.addCategory("android.intent.category.DEFAULT");
            localIntent3.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", this.status.name());
            localIntent3.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", str4);
            this.broadcastManager.sendBroadcast(localIntent3);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str4, null);
          return;
        }
        // Reached when the FILENAME extra is missing or empty.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str4, null);
        return;
      }
      if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist2 = lastPlaylist;
        if (localPlaylist2 != null)
        {
          String str17 = localPlaylist2.id;
          boolean saveAfterExpanding = false;
          // Each of the four resource ids defaults to 0 when absent. getStringArray throws
          // Resources.NotFoundException for an id that does not exist, so callers must supply all
          // four.
          int i = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str23 = paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
          // A missing FILENAME still turns saving on here, because "".equals(null) is false.
          // savePlaylist then rejects the null name and reports ERROR_SAVING.
          if ((!"".equals(str23)) && (paramIntent.getBooleanExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist localPlaylist1;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist2.id);
            localPlaylist1 = null;
            return;
          }
          else if (localPlaylist2 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              // Stored in the field so a CANCEL can reach it. It starts from the last playlist's
              // id and title, and its description, url, author and imageUrl are copied below.
              this.expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.title);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander6 = this.expander;
                localPlaylistExpander6.description = localPlaylist2.description;
                localPlaylistExpander6.url = localPlaylist2.url;
                localPlaylistExpander6.author = localPlaylist2.author;
                localPlaylistExpander6.imageUrl = localPlaylist2.imageUrl;
                localPlaylist1 = localPlaylistExpander6.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist1 = null;
              }
            }
            else
            {
              localPlaylist1 = null;
            }
          }
          else
          {
            localPlaylist1 = null;
          }
          // Checked after build, so a cancel that arrives during expansion discards the result and
          // reports CANCELLED_EXPANDING with the old playlist id.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str17);
            return;
          }
          if (localPlaylist1 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(localPlaylist1);
            if (localPlaylist1 != null)
            {
              Intent localIntent5 = new Intent();
              localIntent5.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent5.addCategory("android.intent.category.DEFAULT");
              // Replaces the shared playlist before the broadcast, so a later SAVE or EXPAND uses
              // the expanded version.
              lastPlaylist = localPlaylist1;
              localIntent5.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
              this.broadcastManager.sendBroadcast(localIntent5);
            }
            if (saveAfterExpanding)
            {
              // The save runs in the same request. Its own status and its PLAYLIST_SAVED or error
              // broadcast follow PLAYLIST_EXPANDED.
              savePlaylist(localPlaylist1, str23);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str17);
          }
          return;
        }
        // No last playlist exists to expand, so the error carries neither a file name nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.action.SAVE".equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        // savePlaylist sets SAVING again. A null lastPlaylist ends in ERROR_SAVING with the
        // requested file name.
        savePlaylist(lastPlaylist, paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancel requests are handled in onStartCommand.
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Handled here so that work already running can be stopped.
    if ((paramIntent != null) && ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548669_48401ccd8c.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // These flags are set on the main thread while onHandleIntent may still be running the
      // current request on the worker thread.
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // After stopSelf, onDestroy checks the loader and expander again before the service ends.
      stopSelf();
    }
    // The CANCEL intent is still passed to the superclass and queued, but onHandleIntent matches
    // no action for it and does nothing.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
