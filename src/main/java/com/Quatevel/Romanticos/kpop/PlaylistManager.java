/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast, and a PlaylistStatus is kept in private shared
 * preferences so other components can check progress through the static readStatus-based helpers.
 * A load reads the named file through a PlaylistLoader, rejects it if it is too old, and keeps it
 * in the static currentPlaylist. An expand builds a new playlist from currentPlaylist plus four
 * string-array resources and can then save it, while a save writes currentPlaylist. A cancel
 * request is handled in onStartCommand on the calling thread, so it can flag the loader or
 * expander the worker is using; onDestroy flags them too.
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

/**
 * An {@link IntentService} subclass for loading and saving the current playlist file
 * in the background in a way that does not block the user interface on either the
 * original thread that created the service or on the main thread of the process.
 */
public class PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name below begins with this exact prefix, and getActionPrefix
     * exposes it.
     */
    private static final String ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.";
    /**
     * Preferences file holding only the status under KEY_STATUS, so the status outlives each
     * service instance and can be read by the static helpers without one.
     */
    private static final String PREFS_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Request actions dispatched in onHandleIntent; CANCEL is acted on earlier, in onStartCommand,
     * and is a no-op once it reaches the worker.
     */
    private static final String ACTION_LOAD = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.action.CANCEL";

    /**
     * Local broadcasts sent through broadcastManager, each with CATEGORY_DEFAULT; NOT_LOADED and
     * ERROR also carry the status name under EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548606_f0ac2e9e43.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys; the four *_RES_ID extras hold ids of string-array resources that are read with
     * getStringArray during an expand.
     */
    private static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so the loaded or expanded playlist survives after the IntentService stops itself when
     * its queue is empty, and so the static getter and setter can reach it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because these are assigned on the worker thread but read and cancelled from
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request; it is checked after a load and before an expand starts.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
     * broadcast read it, so a status must be set before those are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1586548606_f0ac2e9e43_PlaylistManager");
    }

    /**
     * Creates an intent for loading the playlist with the given filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent, so it is delivered only to this service.
        Intent result = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
        // extra would instead get the one-day default in onHandleIntent.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Attempts to load the playlist file with the given filename.
     *
     * @param maxAgeMillis The maximum age of the playlist file (in milliseconds);
     *                     if this is greater than 0 and the age of the playlist
     *                     file is negative or greater than this value, the playlist
     *                     file is considered "stale" and is not loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null when the file is stale, missing, fails to load or the loader is cancelled;
        // the caller tells these apart by the status set here.
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // began. Example: with maxAgeMillis 86,400,000 and a loader timestamp 90,000,000
                // ms older than this value, elapsed exceeds the limit and the status becomes
                // STALE; a timestamp later than now gives a negative elapsed and is also STALE.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A failure reported by the loader without an exception is still recorded as
                // ERROR_LOADING.
                if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                // On cancel no status is set here, so status stays as the caller left it
                // (LOADING).
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long loaderTimeMillis = playlistLoader.timestamp;
                    long elapsedMillis = currentTimeMillis - loaderTimeMillis;
                    if (maxAgeMillis > 0 && (elapsedMillis < 0L || elapsedMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before onHandleIntent stores it
                        // in currentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for a missing file to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when no status has been stored. Enum valueOf throws
        // IllegalArgumentException if the stored text is not a PlaylistStatus name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(KEY_STATUS)) {
                PlaylistStatus playlistStatus = result;
                // The default here is never used, because the key was just checked with contains.
                String statusName = sharedPreferences.getString(KEY_STATUS, playlistStatus.name());
                result = PlaylistStatus.valueOf(statusName);
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Attempts to save the given playlist as the playlist file with the given
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING with an error
        // broadcast; the filename extra is left out when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is recorded before writing; onDestroy checks it and then leaves the loader
            // uncancelled.
            setStatus(PlaylistStatus.SAVING);
            // A loader that wraps the playlist does the writing, and it is stored in the field so
            // onStartCommand and onDestroy can see it.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the stored preference in step, so the instance's own broadcasts and the
     * static helpers report the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before setStatus returns; its boolean result is not checked.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status already set by the caller, so callers set an ERROR_ or CANCELLED_ status
        // first; filename and playlist id are added only when non-null.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Returns the current playlist.
     *
     * @return The current playlist, or {@code null} if none has been set.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * True only while an expand is in progress according to the stored status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here as well as LOADING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any request is handled, since every broadcast method uses
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader is not flagged, so a save under way is not marked cancelled; an
        // expander that is pending or running is cancelled in every case.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing the limit is one day: 1000 × 60 × 60 × 24 = 86,400,000
                // ms; createLoadIntent always passes 0, which skips the check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals wins, even over a playlist that loaded fine,
                    // which is then discarded and reported as CANCELLED_LOADING.
                    if (cancelled || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                }
                // The NOT_LOADED broadcast carries why: STALE, NOT_FOUND or ERROR_LOADING.
                if (playlist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only when a playlist was actually loaded; a
                    // failed or stale load keeps the previous one.
                    currentPlaylist = playlist;
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(localIntent);
                } else {
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before anything else, so isExpanding and isSavingOrExpanding
                // are true during the build.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String sourcePlaylistId = sourcePlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving requires the flag and a filename other than the empty string; a null
                    // filename passes this test and then reaches savePlaylist, which reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist resultPlaylist = null;
                    // A cancel that arrived before this intent ran stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                        return;
                    } else {
                        if (sourcePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The new playlist keeps the source's id and title, and
                                // description, author, url and image url are copied next, before
                                // the tracks are added.
                                playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                                if (playlistExpander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    playlistExpander.description = sourcePlaylist.description;
                                    playlistExpander.author = sourcePlaylist.author;
                                    playlistExpander.url = sourcePlaylist.url;
                                    playlistExpander.imageUrl = sourcePlaylist.imageUrl;
                                    resultPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Catches a cancel made while the tracks were being built; the built result is
                    // then dropped and currentPlaylist is left unchanged.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                        return;
                    }
                    if (resultPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(resultPlaylist);
                        Intent localIntent = new Intent();
                        localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only after AudioService has been given the
                        // expanded playlist.
                        currentPlaylist = resultPlaylist;
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                        broadcastManager.sendBroadcast(localIntent);
                        if (save) {
                            // Here the status moves from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING, with a second broadcast for the save.
                            savePlaylist(resultPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error
                    // broadcast carries neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again or replaces it with ERROR_SAVING when the
                // playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do with an intent for canceling;
                // this intent is used only to stop this service (see onStartCommand).
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel reaches the
            // loader or expander the worker is using now instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // super queues every intent, CANCEL included, for onHandleIntent on the worker thread and
        // returns IntentService's restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
