/*
 * Runs playlist work one queued intent at a time on the IntentService worker thread, while a
 * cancel intent is caught earlier, in onStartCommand, so it can stop work already in progress. A
 * load reads a file through a PlaylistLoader, rejects it when it is older than the allowed age,
 * and keeps the result in the static currentPlaylist. An expand builds a new playlist from four
 * string-array resources plus the current playlist's metadata, replaces currentPlaylist and can
 * save it, while a save writes currentPlaylist to a file. Every step records its status in shared
 * preferences, where the static query helpers read it, and announces the outcome through a local
 * broadcast.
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

/**
 * Loads, expands and saves the playlist on a background thread and reports
 * the outcome through local broadcasts.
 */
public class Audioplayer_1583163753_2da87c73e7_PlaylistManager extends IntentService {
  /**
   * Prefix for the action and broadcast names below; getPrefix exposes it so receivers can build
   * matching filters.
   */
  private static final String PACKAGE_PREFIX = "com.Quatevel.Romanticos.kpop.Audioplayer_1583163753_2da87c73e7.PlaylistManager.";
  /**
   * Name of the shared preferences file that holds the persisted status under the STATUS key.
   */
  private static final String PREFERENCES = "com.Quatevel.Romanticos.kpop.Audioplayer_1583163753_2da87c73e7.PlaylistManager";
    
  private static final String ACTION_LOAD          = PACKAGE_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND        = PACKAGE_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE          = PACKAGE_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL        = PACKAGE_PREFIX + "action.CANCEL";
  
  private static final String ACTION_PLAYLIST_LOADED  = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED= PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED   = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String ACTION_PLAYLIST_NOT_LOADED  = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

  private static final String ACTION_ERROR                = PACKAGE_PREFIX + "broadcast.ERROR";
  private static final String STATUS                      = "STATUS";

  
  private static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
  private static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static, so the playlist outlives this service instance: a later EXPAND or SAVE intent, and
   * other classes through getCurrentPlaylist and setCurrentPlaylist, all work on the same object.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand on the main thread and onHandleIntent on the worker thread
   * both touch these fields; status is also the value broadcast as EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;

  /**
   * Builds an intent that loads the playlist from the given file without an
   * age limit.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1583163753_2da87c73e7_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 switches off the staleness check in loadPlaylist; an intent lacking this
    // extra would fall back to a one-day limit instead.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  public Audioplayer_1583163753_2da87c73e7_PlaylistManager() {
    super("Audioplayer_1583163753_2da87c73e7_PlaylistManager");
  }

  public static String getPrefix() {
    return PACKAGE_PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    
    broadcastManager=android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A loader left over from savePlaylist is not cancelled while the status is SAVING, so a save
    // in progress is allowed to finish when the service is torn down.
    if (status != PlaylistStatus.SAVING && loader!=null && (loader.isPending() || loader.isRunning()) ) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (expander!=null && (expander.isPending() || expander.isRunning()) ) expander.cancel();
    super.onDestroy();
  }
  
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a PlaylistStatus
   * constant name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
      status =PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  private void saveStatus(String statusKey, PlaylistStatus statusValue) {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor=sharedPreferences.edit();
      if (editor != null ) {
        editor.putString(statusKey,  statusValue.name());
        // commit writes synchronously, so a readStatus call that follows in another component sees
        // the new value.
        editor.commit();
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {    
    if (intent != null) {
      final String action = intent.getAction();
      // onStartCommand runs on the main thread even while onHandleIntent is busy with an earlier
      // intent, so setting the flags here lets a running load or expand see the cancellation.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader!=null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander!=null) expander.cancel();
        stopSelf();
      }
    }
    // The cancel intent is still queued by the superclass and reaches onHandleIntent, which
    // ignores it.
    return super.onStartCommand(intent,flags,startId);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(ACTION_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    
    broadcastManager.sendBroadcast(broadcastIntent);
  }
    
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day (86,400,000 ms) when the extra is absent; createLoadIntent always
        // passes 0, meaning no limit.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60L*60L*24L); //default is 1 day
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename,null);
          return;
        }

        Playlist playlist = loadPlaylist(filename,maxAge);
        
        // The cancelled flag and the loader and expander states are all checked because a cancel
        // can arrive through onStartCommand at any point during loadPlaylist.
        if (cancelled || (loader!=null&&loader.isCancelled()) || (expander!=null&&expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename,null);
          return;
        }
        
        // A null result leaves a status set by loadPlaylist (STALE, NOT_FOUND, ERROR_LOADING, or
        // LOADING after a cancelled open), and that status travels in EXTRA_STATUS so receivers
        // can tell the cases apart.
        if (playlist == null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcastIntent);
          
          return;
        }
        
        // Let everyone know that the playlist is loaded
        if (playlist!=null) {
          // Stored before broadcasting so a receiver that reacts to PLAYLIST_LOADED already finds
          // the new playlist through getCurrentPlaylist.
          currentPlaylist = playlist;
          final Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_FILENAME,filename);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
        
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Takes a local copy so a concurrent setCurrentPlaylist call cannot swap the source
        // playlist halfway through expanding.
        final Playlist sourcePlaylist = currentPlaylist;
        final String playlistId;
        if (sourcePlaylist != null) {
          playlistId = sourcePlaylist.id;
        }else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,null);
          return;
        }
        
        // A missing resource id extra reads as 0, which getStringArray rejects by throwing
        // Resources.NotFoundException, so callers must supply all four ids.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving is requested only when the flag is set and the filename is not empty; a null
        // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
        
        Playlist expandedPlaylist = null;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null,sourcePlaylist.id);
          return;
        } else if (sourcePlaylist != null) {
          Resources resources = getResources();
          if (resources != null) {
            // Kept in the field, not a local, so onStartCommand and onDestroy can cancel it while
            // addTracks is running.
            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
            if (expander!=null) {
              final String[] files        = resources.getStringArray(filesResId);
              final String[] titles       = resources.getStringArray(titlesResId);
              final String[] descriptions = resources.getStringArray(descriptionsResId);
              final String[] trackTypes   = resources.getStringArray(trackTypesResId);
              expander.description = sourcePlaylist.description;
              expander.url  = sourcePlaylist.url;
              expander.author    = sourcePlaylist.author;
              expander.imageUrl     = sourcePlaylist.imageUrl;
              expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                            .build();
            }else {
              expandedPlaylist = null;
            }
          }
        }
        
        // Checked after building because a cancel that arrives during addTracks is only visible on
        // the expander itself.
        if (expander!=null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null,playlistId);
          return;
        }

        if (expandedPlaylist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is told about the expanded playlist before currentPlaylist is replaced
          // and before the broadcast goes out.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist!=null) {
            currentPlaylist = expandedPlaylist;
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          
          // The save runs on the same worker thread, so the status moves from EXPANDED to SAVING
          // and then to SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist,filename);
          }
        }else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,playlistId);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current at this moment; if none has been loaded or set,
        // savePlaylist reports ERROR_SAVING.
        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist,filename);
      }else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Updates the in-memory field used by broadcasts and the persisted copy read by the static
   * helpers, in that order.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status=newStatus;
    saveStatus(STATUS, newStatus);
  }
  
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename,null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // Replacing the loader field with one that wraps the playlist is why onDestroy checks for
    // SAVING before it cancels the loader.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null) return;
    
    try {
      // Only an IOException from save is caught; it falls through to the ERROR_SAVING status and
      // error broadcast below.
      loader.save(this,filename);
      setStatus(PlaylistStatus.SAVED);
      
      // Let everyone know that the playlist is saved
      broadcastPlaylistSaved(filename);
      return;
      
    }catch (IOException e) {
      e.printStackTrace();
    }
    
    setStatus(PlaylistStatus.ERROR_SAVING);
    
    broadcastError(filename,null);
  }
  
  private void broadcastPlaylistSaved(String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME,filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
   * open leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
    // Stored in the field so a cancel from onStartCommand or onDestroy can mark this loader as
    // CANCELLED while load runs.
    loader = new Playlist.PlaylistLoader();

    if (loader!=null) {
      try {
        Playlist loadedPlaylist = null;
        // The time is taken before loading so that the load's own duration does not count toward
        // the file's age.
        long timeBeforeLoading = System.currentTimeMillis();
        loader.load(this,filename);
        if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        
        if (!(loader.isCancelled() || loader.hasFailed())) {
          //Get age in milliseconds
          final long age = timeBeforeLoading-loader.timestamp;
    
          // For example, with a one-day limit (86,400,000 ms) and a file saved 90,000,000 ms ago,
          // the age exceeds the limit and the result is STALE; a negative age, where the timestamp
          // lies in the future, is also treated as stale.
          if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
            setStatus(PlaylistStatus.STALE);
            loadedPlaylist=null;
          }else {
            loadedPlaylist = loader.getPlaylist(this);
            // FRESH is set only after getPlaylist returns. If it throws IOException, the status
            // becomes ERROR_LOADING instead.
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(loadedPlaylist);
          }
        }
  
        return loadedPlaylist;
      }catch (FileNotFoundException e) {
        // No saved playlist file.
        setStatus(PlaylistStatus.NOT_FOUND);
      }catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return null;
  }
}
