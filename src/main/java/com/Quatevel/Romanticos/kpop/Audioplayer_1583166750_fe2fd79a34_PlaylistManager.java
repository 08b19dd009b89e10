/*
 * Runs playlist work on an IntentService worker thread. A load reads a stored playlist and keeps
 * it only if it is recent enough. An expand rebuilds the held playlist with tracks from
 * string-array resources and can then save it. A save writes the held playlist to a file. Each
 * outcome goes out as a local broadcast, and the latest PlaylistStatus is written to shared
 * preferences so other components can query it through readStatus and the isX helpers. A cancel
 * request is handled on the main thread in onStartCommand: it flags the active loader and
 * expander, and onHandleIntent checks those flags once its work returns.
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

public class Audioplayer_1583166750_fe2fd79a34_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names share this prefix, which getActionPrefix exposes to receivers
     * that build intent filters.
     */
    private static final String ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Audioplayer_1583166750_fe2fd79a34.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PREFS_NAME = "com.Quatevel.Romanticos.kpop.Audioplayer_1583166750_fe2fd79a34.PlaylistManager";
    public static final String PREF_KEY_STATUS = "STATUS";
    /**
     * Used when a load intent carries no EXTRA_MAX_AGE_MILLISECS. The product is 86,400,000,
     * computed in int arithmetic and well inside int range before it is widened to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;    // 24 hours

    /**
     * Static, so the playlist outlives a single service instance. A successful load or expand sets
     * it, and expand and save read it.
     */
    private static Playlist loadedPlaylist; // note: only one loadedPlaylist!
    /**
     * These fields are volatile because onStartCommand and onDestroy read or write them on the
     * main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1583166750_fe2fd79a34_PlaylistManager() {
        super(Audioplayer_1583166750_fe2fd79a34_PlaylistManager.class.getSimpleName());
    }

    /**
     * A limit of 0 works because loadPlaylist treats any maximum age <= 0 as switched off.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Intent to load a playlist without any age limit.
        final Intent i = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1583166750_fe2fd79a34_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns a playlist only when the status ends as FRESH, after first notifying AudioService.
     * Otherwise it returns null and leaves the status at ERROR_LOADING, NOT_FOUND or STALE, or at
     * the caller's LOADING if the loader was cancelled. The loader is kept in a field so
     * onStartCommand and onDestroy can cancel it mid-load.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not count
                // toward the data's age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // Don't try to read this
                } else {
                    // age is how old the stored data is. Example: saved 2 hours ago
                    // with a 24-hour limit gives 7,200,000 <= 86,400,000, so the data is FRESH. A
                    // negative age (saved time ahead of now) is STALE unless the limit is switched
                    // off.
                    final long age = now - playlistStore.timestamp;
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the last stored status, or UNKNOWN if none was stored.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            ret = PlaylistStatus.valueOf(
                    prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        Audioplayer_1583166750_fe2fd79a34_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Success sets SAVED and broadcasts the filename. A null playlist, a null or empty filename,
     * or an IOException all fall through to ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field, which broadcast extras read, and the preference, which other
     * components read through readStatus, in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so a readStatus made after setStatus returns sees the new
     * value; blocking here is acceptable on the worker thread.
     */
    private void saveStatus(final String key, final PlaylistStatus val) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, val.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status name tells receivers which failure happened. Filename and id are added
     * only when non-null, for example an expand without a held playlist sends neither.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These checks read the preference rather than the instance field, so they work from any
     * context even when no service instance is alive.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast helper can rely on it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // preCondition: main thread
        if (status != PlaylistStatus.SAVING) {  // a running save is not cancelled
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // runs on the IntentService worker thread
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority: even if loadPlaylist returned a playlist, a set
                    // cancel flag or a cancelled loader or expander yields CANCELLED_LOADING
                    // instead of LOADED.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null
                            && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent done = new Intent();
                            done.setAction(BROADCAST_PLAYLIST_LOADED);
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before broadcasting, so a receiver calling
                            // getLoadedPlaylist sees the new playlist.
                            Audioplayer_1583166750_fe2fd79a34_PlaylistManager.loadedPlaylist = playlist;
                            done.putExtra(EXTRA_FILENAME, filename);
                            done.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(done);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND or ERROR_LOADING; EXTRA_STATUS tells
                        // receivers which one.
                        final Intent done = new Intent();
                        done.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        done.addCategory(Intent.CATEGORY_DEFAULT);
                        done.putExtra(EXTRA_STATUS, status.name());
                        done.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(done);
                    }
                } else {
                    // A null or empty filename is rejected without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion needs a held playlist; with none, it reports ERROR_EXPANDING with
                // neither filename nor id.
                final Playlist oldPlaylist = loadedPlaylist;
                if (oldPlaylist != null) {
                    final String playlist_id = oldPlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because "".equals(null) is false, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean save_after_expanding =
                            !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point skips building entirely.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander receives the old id and title, and the lines below copy
                            // the remaining metadata, so the rebuilt playlist keeps its identity.
                            playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (playlistExpander != null) {
                                final String[] filenames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // initialize the playlistExpander with the playlist's details
                                final Playlist.PlaylistExpander expander = playlistExpander;
                                expander.description = oldPlaylist.description;
                                expander.author = oldPlaylist.author;
                                expander.url = oldPlaylist.url;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                // generate the new tracks from the files and titles
                                playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after building, because a cancel can land while addTracks or build
                    // is running.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent done = new Intent();
                            done.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the held playlist makes later SAVE and EXPAND actions work
                            // on the expanded version.
                            Audioplayer_1583166750_fe2fd79a34_PlaylistManager.loadedPlaylist = playlist;
                            done.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(done);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no held playlist, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
