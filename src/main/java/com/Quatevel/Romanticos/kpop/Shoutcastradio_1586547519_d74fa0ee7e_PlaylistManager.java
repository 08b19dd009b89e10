/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A load reads a named file through a
 * PlaylistLoader, rejects it if its timestamp is older than a maximum age, and keeps the result in
 * the static loadedPlaylist. An expand rebuilds that playlist with tracks from four string-array
 * resources and may then save it, while a save writes loadedPlaylist to a file. Every state change
 * goes through setStatus, which keeps the status field and a SharedPreferences entry in step, so
 * the static helpers can read progress from any context. A CANCEL intent is caught in
 * onStartCommand on the main thread, which flags the running loader or expander and stops the
 * service.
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

public class Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager
  extends IntentService
{
  /**
   * Shared by the request actions and the broadcast actions, so receivers must match on the full
   * strings built below.
   */
  private static final String ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547519_d74fa0ee7e.PlaylistManager.";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  /**
   * Preferences file that holds only the "STATUS" key, written by writeStatusPref and read by
   * readStatus.
   */
  private static final String PLAYLIST_PREFS_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547519_d74fa0ee7e.PlaylistManager";
  /**
   * Static, so it outlives each short-lived service instance. A successful load or expand sets it,
   * and ACTION_EXPAND, ACTION_SAVE and getLoadedPlaylist read it.
   */
  private static Playlist loadedPlaylist;
  /**
   * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it on
   * the worker thread. Nothing resets it, so once it is true every later expand on this instance
   * ends as CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the persisted status. broadcastError and the not-loaded broadcast read it,
   * so setStatus has to run before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager()
  {
    super("Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so any readable file is
   * accepted. An intent sent without that extra gets a default of one day in onHandleIntent.
   */
  static Intent newLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Shoutcastradio_1586547519_d74fa0ee7e_PlaylistManager.class);
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed; status tells
   * which, except a cancel leaves it at LOADING.
   */
  private Playlist loadPlaylist(String paramString, long maxAgeMillis) {
    this.loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.loader != null) {
      PlaylistStatus errorStatus;
      try {
        // Taken before load, so the time spent reading does not count toward the file's age.
        long now = System.currentTimeMillis();
        this.loader.load(this, paramString);
        // Does not return here. The next test skips a failed load, so the method returns null with
        // ERROR_LOADING set.
        if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
          // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now, age
          // exceeds the limit and the result is STALE. A timestamp in the future gives a negative
          // age, which is also STALE.
          long age = now - this.loader.timestamp;
          // a maximum age of zero or less disables the age check
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends the loaded broadcast and stores
          // loadedPlaylist.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is an IOException, so it has to be caught first to yield NOT_FOUND
        // rather than ERROR_LOADING.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Gives UNKNOWN when no status was ever written. PlaylistStatus.valueOf throws
   * IllegalArgumentException if the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localPrefs = paramContextWrapper.getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
    if ((localPrefs != null) && (localPrefs.contains("STATUS"))) {
      return PlaylistStatus.valueOf(localPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localStatus;
  }
  
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
  
  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    if (readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }
  
  /**
   * EXPANDING counts as loading here, so this is true for both background reads of a playlist.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    if ((localStatus == PlaylistStatus.LOADING) || (localStatus == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper) {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    if ((localStatus == PlaylistStatus.SAVING) || (localStatus == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  static void setLoadedPlaylist(Playlist paramPlaylist) {
    loadedPlaylist = paramPlaylist;
  }
  
  /**
   * Needs a non-null playlist and a non-empty file name. Anything else falls through to
   * ERROR_SAVING without touching the loader.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString) {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString))) {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Reached on a null playlist, a null or empty name, or an IOException from save. A null name
    // is simply left out of the error broadcast.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    // commit writes synchronously on the worker thread, so readStatus in another component sees
    // the new value once this returns.
    writeStatusPref("STATUS", paramPlaylistStatus);
  }
  
  /**
   * The filename and id extras are added only when non-null. Load and save errors therefore carry
   * a filename, while expand errors carry a playlist id or nothing.
   */
  private void broadcastError(String paramString1, String paramString2) {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ACTION_ERROR);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null) localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String paramString) {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void writeStatusPref(String paramString, PlaylistStatus paramPlaylistStatus) {
    SharedPreferences localPrefs = getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
    if (localPrefs != null) {
      SharedPreferences.Editor localEditor = localPrefs.edit();
      if (localEditor != null) {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast path uses this manager, and the framework runs onCreate before
    // onStartCommand or onHandleIntent.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is left alone while status is SAVING, so destroying the service does not mark an
    // in-progress save's loader as cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
    {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) this.expander.cancel();
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      if (ACTION_LOAD.equals(str))
      {
        // Written before the file name is checked, so isLoading reports true for the whole read.
        setStatus(PlaylistStatus.LOADING);
        String fileName = paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = paramIntent.getLongExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist localPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // Three cancel signals are checked: the service flag, the loader state set by
          // onStartCommand, and the expander. Any of them discards the result.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (localPlaylist != null)
            {
              if (localPlaylist != null)
              {
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                localIntent.addCategory("android.intent.category.DEFAULT");
                loadedPlaylist = localPlaylist;
                localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
                localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                this.broadcastManager.sendBroadcast(localIntent);
              }
              return;
            }
            // A null result without a cancel means loadPlaylist left STALE, NOT_FOUND or
            // ERROR_LOADING, which receivers get in the STATUS extra.
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", this.status.name());
            localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(localIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // Missing or empty file name: nothing is read, and the error carries the name as given,
        // possibly null.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (ACTION_EXPAND.equals(str))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist currentPlaylist = loadedPlaylist;
        if (currentPlaylist != null)
        {
          String playlistId = currentPlaylist.id;
          boolean saveAfterExpanding = false;
          // A missing extra gives 0, so all four ids must name string-array resources for
          // getStringArray below to succeed.
          int filesResId = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = paramIntent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
          // A null fileName passes the first test, so saveAfterExpanding can be true with no name.
          // savePlaylist then ends with ERROR_SAVING.
          if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
          {
            saveAfterExpanding = true;
          }
          Playlist expandedPlaylist;
          // A cancel that arrived before this request started stops it before any resources are
          // read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            expandedPlaylist = null;
            return;
          }
          else if (currentPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Metadata is copied from the current playlist, and only the tracks come from the
                // resource arrays.
                Playlist.PlaylistExpander localExpander = this.expander;
                localExpander.description = currentPlaylist.description;
                localExpander.author = currentPlaylist.author;
                localExpander.url = currentPlaylist.url;
                localExpander.imageUrl = currentPlaylist.imageUrl;
                expandedPlaylist = localExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A cancel during addTracks or build wins over any playlist that was built, and the
          // result is dropped.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
              localIntent.addCategory("android.intent.category.DEFAULT");
              // Replacing loadedPlaylist means a later ACTION_SAVE or expand works on the expanded
              // version.
              loadedPlaylist = expandedPlaylist;
              localIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(localIntent);
            }
            if (saveAfterExpanding)
            {
              // Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING, after the
              // expanded broadcast has already gone out.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // No playlist is loaded, so the error carries neither a filename nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(str))
      {
        // savePlaylist sets SAVING again. With loadedPlaylist still null, it ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(loadedPlaylist, paramIntent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME"));
        return;
      }
      // cancelling is handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    // Handled here because onStartCommand runs on the main thread right away. onHandleIntent would
    // only see the intent after the current request finished.
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null) this.expander.cancel();
      stopSelf();
    }
    // The cancel intent is still queued by super. onHandleIntent matches none of its actions for
    // it, so it does nothing there.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
