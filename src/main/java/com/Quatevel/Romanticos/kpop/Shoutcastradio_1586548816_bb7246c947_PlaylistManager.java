/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread.
 * Callers start it with action intents, and onHandleIntent dispatches each intent by its action.
 * LOAD stores its result in the static loadedPlaylist, EXPAND reads and replaces it, and SAVE
 * writes it to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, then reports through local broadcasts. CANCEL is acted on in onStartCommand,
 * before queuing, by flagging the service and cancelling the current loader or expander.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1586548816_bb7246c947_PlaylistManager extends IntentService {
  /**
   * Every command action and broadcast action is built on this prefix, and getActionPrefix exposes
   * it for receivers; the extra keys use a separate literal prefix.
   */
  private static final String ACTION_PREFIX =
      "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548816_bb7246c947.PlaylistManager.";
  private static final String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
  private static final String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
  private static final String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
  private static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";

  private static final String BROADCAST_PLAYLIST_SAVED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

  private static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Preferences file that persists the status under the STATUS key, so static helpers can read it
   * without a service instance.
   */
  private static final String PREFS_NAME =
      "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548816_bb7246c947.PlaylistManager";

  /**
   * Written in onStartCommand on the main thread and read on the worker thread. It is never reset,
   * so it stays true for the rest of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status; error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  static final String STATUS = "STATUS";

  /**
   * Static, so the playlist outlives this service instance and is shared between LOAD, EXPAND,
   * SAVE and the static accessors.
   */
  private static Playlist loadedPlaylist;

  private LocalBroadcastManager broadcastManager;

  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  public Shoutcastradio_1586548816_bb7246c947_PlaylistManager() {
    super("Shoutcastradio_1586548816_bb7246c947_PlaylistManager");
  }

  /**
   * A max age of 0 disables the staleness check; onHandleIntent falls back to 86400000 ms only
   * when the extra is absent.
   */
  static Intent createLoadIntent(Context ctx, String playlistName) {
    Intent loadIntent = new Intent(LOAD_ACTION, null, ctx, Shoutcastradio_1586548816_bb7246c947_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, playlistName);
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return loadIntent;
  }

  /**
   * Returns the playlist, or null after setting STALE, NOT_FOUND or ERROR_LOADING. Example: with
   * maxAge 86400000 and a timestamp 90000000 ms before now, elapsed is 90000000, which exceeds
   * maxAge, so the result is STALE and null.
   */
  private Playlist loadPlaylist(final String filename, final long maxAge) {
    Playlist result = null;
    PlaylistStatus errorStatus = null;

    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      try {
        // The time is taken before load runs, so elapsed is measured from the start of the call.
        final long now = System.currentTimeMillis();

        loader.load(this, filename);
        if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

        if (!loader.isCancelled() && !loader.hasFailed()) {
          final long elapsed = now - loader.timestamp;

          // A positive maxAge rejects playlists that are too old or dated in the future.
          if (maxAge > 0L && (elapsed < 0L || elapsed > maxAge)) {
            errorStatus = PlaylistStatus.STALE;
          } else {
            result = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(result);
          }
        }
      } catch (FileNotFoundException e) {
        errorStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException e) {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      // The caught status is applied once here, so a missing file ends as NOT_FOUND rather than a
      // generic error.
      if (errorStatus != null) {
        setStatus(errorStatus);
      }
    }
    return result;
  }

  /**
   * The stored string must be a PlaylistStatus name, as writeStatus stores name(); an absent key
   * yields UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper ctx) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences data =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (data != null && data.contains(STATUS)) {
      status = PlaylistStatus.valueOf(data.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static void setLoadedPlaylist(Playlist playlist) {
    Shoutcastradio_1586548816_bb7246c947_PlaylistManager.loadedPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast. On
   * success the status becomes SAVED before the saved broadcast. The loader field is replaced, so
   * onDestroy inspects this save loader.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    PlaylistStatus errorStatus = null;

    if (playlist == null || filename == null || "".equals(filename)) {
      errorStatus = PlaylistStatus.ERROR_SAVING;
    } else {
      setStatus(PlaylistStatus.SAVING);

      loader = new Playlist.PlaylistLoader(playlist);

      if (loader != null) {
        try {
          loader.save(this, filename);

          setStatus(PlaylistStatus.SAVED);

          broadcastSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          errorStatus = PlaylistStatus.ERROR_SAVING;
        }
      }
    }
    if (errorStatus != null) {
      setStatus(errorStatus);
      broadcastError(filename, null);
    }
  }

  /**
   * Updates the field and persists synchronously, so readStatus in other components sees the value
   * once this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus(STATUS, this.status);
  }

  private void broadcastSaved(String filename) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
    intent.addCategory( Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void writeStatus(String param, PlaylistStatus paramVal) {
    SharedPreferences data =
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (data != null) {
      final SharedPreferences.Editor editor = data.edit();
      if (editor != null) {
        editor.putString(param, paramVal.name());
        // commit blocks until the write finishes, which is acceptable on the worker thread.
        editor.commit();
      }
    }
  }

  /**
   * Receivers tell failures apart by the status name; filename and playlist id are added only when
   * non-null.
   */
  private void broadcastError(String filename,
                              String playlistId) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }

  /**
   * Reads the persisted status, so it works from any component without binding to the service.
   */
  static boolean isExpanding(ContextWrapper ctx) {
    boolean result = false;
    PlaylistStatus status = readStatus(ctx);

    if (status == PlaylistStatus.EXPANDING) {
      result = true;
    }
    return result;
  }

  static boolean isLoadingOrExpanding(ContextWrapper ctx) {
    boolean result = false;
    PlaylistStatus status = readStatus(ctx);

    if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
      result = true;
    }
    return result;
  }

  static boolean isSavingOrExpanding(ContextWrapper ctx) {
    boolean result = false;
    PlaylistStatus status = readStatus(ctx);

    if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
      result = true;
    }
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Must be set before any broadcast helper runs; onCreate precedes onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A running save is left alone, while a pending or running load is marked cancelled by setting
    // its state directly.
    if (status != PlaylistStatus.SAVING &&
        loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      // The status becomes LOADING first, so isLoadingOrExpanding reports true while the file is
      // read.
      if (LOAD_ACTION.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        String f = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAge =
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                86400000L);

        if (f == null || f.equals("")) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(f, null);
        } else {
          final Playlist playlist = loadPlaylist(f, maxAge);

          // Cancellation is checked after the load returns and wins over any result that was
          // produced.
          if (cancelled ||
              ((loader != null && loader.isCancelled()) ||
                  (expander != null && expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(f, null);
          } else if (playlist == null) {
            final Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the STALE, NOT_FOUND or ERROR_LOADING status that loadPlaylist left.
            i.putExtra(EXTRA_STATUS, status.name());
            i.putExtra(EXTRA_FILENAME, f);
            broadcastManager.sendBroadcast(i);
          } else if (playlist != null) {
            final Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast, so receivers calling getLoadedPlaylist see the new
            // playlist.
            loadedPlaylist = playlist;
            i.putExtra(EXTRA_FILENAME, f);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
          }
        }
      } else if (EXPAND_ACTION.equals(action)) {
        // Expansion needs a playlist from an earlier LOAD or setLoadedPlaylist; without one it
        // ends as ERROR_EXPANDING with no id.
        setStatus(PlaylistStatus.EXPANDING);

        final Playlist last = loadedPlaylist;
        String lastPlaylistId = last != null ? last.id : null;

        if (last != null) {
          // An absent resource extra yields id 0, which getStringArray cannot resolve.
          final int fileRes =
              intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titleRes =
              intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descRes =
              intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypeRes =
                  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename =
              intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this check, and savePlaylist then reports ERROR_SAVING.
          final boolean save = !"".equals(filename) &&
              intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist updated = null;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, last.id);
            return;
          } else if (last != null) {
            final Resources resources = getResources();

            if (resources != null) {
              // The new expander keeps the id and title of the current playlist, copies its
              // metadata, and then appends tracks from the four parallel string arrays.
              expander =
                  new Playlist.PlaylistExpander(last.id, last.title);

              if (expander != null) {

                final String[] files = resources.getStringArray(fileRes);
                final String[] titles = resources.getStringArray(titleRes);
                final String[] descriptions = resources.getStringArray(descRes);
                final String[] trackTypes = resources.getStringArray(trackTypeRes);

                expander.description = last.description;
                expander.url = last.url;
                expander.author = last.author;
                expander.imageUrl = last.imageUrl;

                updated =
                    expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Cancellation during the build takes precedence over a built playlist.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, lastPlaylistId);
          } else if (updated != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService is told before loadedPlaylist is replaced and the broadcast is sent.
            AudioService.onPlaylistExpanded(updated);

            if (updated != null) {
              final Intent i = new Intent();
              i.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              loadedPlaylist = updated;
              i.putExtra(EXTRA_PLAYLIST_ID, updated.id);
              broadcastManager.sendBroadcast(i);
            }

            // Saving runs after the expanded broadcast, and its status overwrites EXPANDED.
            if (save) {
              savePlaylist(updated, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, lastPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (SAVE_ACTION.equals(action)) {
        // A null loadedPlaylist makes savePlaylist report ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(loadedPlaylist,
            intent.getStringExtra(EXTRA_FILENAME));
      } else if (CANCEL_ACTION.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if (CANCEL_ACTION.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Called without a start id, so the service is asked to stop even if other intents are
        // queued.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
