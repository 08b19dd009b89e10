/*
 * Runs playlist work on an IntentService worker thread: loading a file and checking its age,
 * expanding the loaded playlist with tracks taken from string-array resources, and saving the
 * loaded playlist. onHandleIntent dispatches on the intent action and reports each outcome as a
 * local broadcast. Each step writes a status enum both to a field and to shared preferences, which
 * the static getters read, so other components can poll progress. A CANCEL intent is acted on in
 * onStartCommand on the main thread, flagging the running loader or expander while onHandleIntent
 * is still busy. The last loaded or expanded playlist sits in a static field that EXPAND and SAVE
 * read.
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
 * A service to manage loading, expanding and saving playlists.
 */
public class Shoutcastradio_1586547726_f1f1957d56_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process, so it outlives one service run; the loaded and
     * expanded broadcast helpers set it, and the EXPAND and SAVE actions read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last status passed to setStatus; the error and not-loaded broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager = null;
    /**
     * Set by a CANCEL intent on the main thread; the LOAD branch checks it after loading and the
     * EXPAND branch before building.
     */
    private volatile boolean cancelled = false;

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers use this manager, so they rely on onCreate having run first, as
        // the service lifecycle ensures.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Create an intent to load a playlist.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        // A max age of 0 makes loadPlaylist accept a file of any age, since its test passes for
        // maxAgeMillis <= 0.
        Intent intent = new Intent(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.ACTION_LOAD, null, ctx, Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a playlist.
     * @param filename
     * @param maxAgeMillis
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();

        if (null != this.loader) {

            try {
                // Taken before loading so the age is measured against the moment the load began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

                // If the loader was cancelled, nothing is set here and null is returned. The
                // status then stays LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) { // if not cancelled and no error

                    // Example: with the one-day default of 86,400,000 ms and a loader timestamp
                    // two hours before now, age is 7,200,000, so the playlist is FRESH; a
                    // timestamp later than now gives a negative age and STALE, unless maxAgeMillis
                    // is 0 or less.
                    long age = now - loader.timestamp;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        // load the playlist
                        playlist = loader.getPlaylist(this);
                        // note status
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        // note status
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Get the current playlist loading/expanding/saving status.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the status from preferences rather than the instance field, so any component can
        // query it without a service instance; the stored string must be an enum name, since
        // valueOf throws otherwise, and putStatus only writes name() values.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains(SHARED_PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Keeps the field and the preferences copy in step; the preference write is synchronous, see
     * putStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(SHARED_PREF_STATUS, status);
    }

    static Playlist getLoadedPlaylist() {
        return Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * EXPANDING also counts as loading here, and in isSaving below as saving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (PlaylistStatus.LOADING == status
                || PlaylistStatus.EXPANDING == status);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (PlaylistStatus.EXPANDING == status);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (PlaylistStatus.SAVING == status
                || PlaylistStatus.EXPANDING == status);
    }

    public Shoutcastradio_1586547726_f1f1957d56_PlaylistManager() {
        // The name is used for the IntentService worker thread.
        super("Shoutcastradio_1586547726_f1f1957d56_PlaylistManager");
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, because savePlaylist reuses the
        // loader field for the write; the loader is cancelled by setting its state, the expander
        // through cancel().
        if (this.status != PlaylistStatus.SAVING
                && null != this.loader
                && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != this.expander
                && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker, so cancelling here reaches an in-progress load or expansion.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;

                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (null != expander) {
                    expander.cancel();
                }

                // Stops the service, which leads to onDestroy and its own cancellation checks.
                stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, for onHandleIntent, which ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Load, expand or save a playlist.
     * Results and errors are sent as local broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before reading extras so isLoading reports true for the whole load,
                // including the early error path.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME);
                // Falls back to one day when the intent has no max age extra; createLoadIntent
                // always supplies 0 instead.
                final long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel may reach the service flag, the loader, or an expander from an earlier
                // expansion; any of them turns the result into CANCELLED_LOADING even if a
                // playlist was read.
                if (cancelled || (null != loader && loader.isCancelled())
                        || (null != expander && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null playlist covers stale, not found and failed loads; the not-loaded
                // broadcast carries the status so receivers can tell them apart.
                if (null != playlist) {
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist from an earlier load or expansion; with none,
                // the outer else reports ERROR_EXPANDING without an id.
                final Playlist pl = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getLoadedPlaylist();

                if (null != pl) {

                    final String playlistId = pl.id;
                    // Each id must name a string-array resource, since getStringArray throws
                    // Resources.NotFoundException for one that does not, the default 0 included.
                    final int filesId = intent.getIntExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveFilename = intent.getStringExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME);
                    // An empty filename turns saving off; a missing (null) one still reads the
                    // flag, and if it is true savePlaylist rejects the null name with
                    // ERROR_SAVING.
                    final boolean saveAfterExpansion = ("".equals(saveFilename)
                            ? false
                            : intent.getBooleanExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    final Playlist expandedPlaylist;
                    if (cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (pl != null) {
                        final Resources res = getResources();
                        if (null != res) {
                            // The expander starts from the loaded playlist's id, title and
                            // metadata, then addTracks takes the four resource arrays and build
                            // produces a new playlist.
                            this.expander = new Playlist.PlaylistExpander(pl.id, pl.title);
                            if (null != this.expander) {
                                this.expander.description = pl.description;
                                this.expander.url = pl.url;
                                this.expander.author = pl.author;
                                this.expander.imageUrl = pl.imageUrl;
                                expandedPlaylist = this.expander.addTracks(res.getStringArray(filesId),
                                        res.getStringArray(titlesId),
                                        res.getStringArray(descriptionsId),
                                        res.getStringArray(trackTypesId)).build();
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }

                    // Cancellation wins over a built result, so a playlist finished just as CANCEL
                    // arrived is dropped.
                    if (null != this.expander && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // successfully expanded the playlist
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and the static field get the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Besides sending the broadcast, this replaces the static loaded playlist
                        // with the expanded one.
                        broadcastPlaylistExpanded(expandedPlaylist);

                        if (saveAfterExpansion) {
                            // Runs after the expanded broadcast, so receivers hear of the
                            // expansion first; the status then moves to SAVING and SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    }
                    else {
                        // failed to expand the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // failed to expand the playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is in the static field; a null playlist or missing filename ends
                // in ERROR_SAVING.
                savePlaylist(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist through a loader built around it, then broadcasts either saved or an
     * error with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (null != playlist
                && null != filename
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field here is why onDestroy checks for SAVING before cancelling
            // it.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (null != loader) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every path that did not finish the write lands here: null playlist, null or empty
        // filename, or an IOException.
        if (saved) {
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so a getStatus call from another component right after
     * setStatus sees the new value.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status; load and save errors add the filename, expansion errors the
     * playlist id when one is known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_STATUS, this.status.name());

        if (null != filename) {
            intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (null != playlist) {
            Intent intent = new Intent();
            intent.setAction(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.INTENT_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is set before sending so receivers that call getLoadedPlaylist
            // get this playlist.
            Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.setLoadedPlaylist(playlist);
            intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME, filename);
            intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sent for stale, not found or failed loads, with the status that says which.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.INTENT_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_STATUS, this.status.name());
        intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only after loader.save returned without throwing.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.INTENT_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Like the loaded broadcast, it stores the playlist statically before sending, but carries
     * only the id.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (null != playlist) {
            Intent intent = new Intent();
            intent.setAction(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.INTENT_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.setLoadedPlaylist(playlist);
            intent.putExtra(Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Prefix for the four action names below; broadcasts use a separate prefix.
     */
    public static String getActionPrefix() {
        return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547726_f1f1957d56.PlaylistManager.";
    }

    /**
     * onHandleIntent compares these with equals, so senders must use these constants or identical
     * strings.
     */
    public static final String ACTION_LOAD = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getActionPrefix() + "action.LOAD";
    public static final String ACTION_SAVE = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getActionPrefix() + "action.SAVE";
    public static final String ACTION_EXPAND = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getActionPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.getActionPrefix() + "action.CANCEL";

    /**
     * Receivers registered with LocalBroadcastManager match on these action strings; each
     * broadcast also adds CATEGORY_DEFAULT.
     */
    public static final String PLAYLIST_BROADCAST_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547726_f1f1957d56.PlaylistManager.broadcast.";
    public static final String INTENT_BROADCAST_PLAYLIST_LOADED = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String INTENT_BROADCAST_PLAYLIST_NOT_LOADED = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String INTENT_BROADCAST_PLAYLIST_SAVED = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String INTENT_BROADCAST_PLAYLIST_EXPANDED = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String INTENT_BROADCAST_ERROR = Shoutcastradio_1586547726_f1f1957d56_PlaylistManager.PLAYLIST_BROADCAST_PREFIX + "ERROR";

    /**
     * EXTRA_FILENAME serves three roles: the file to load, the file to save, and the save target
     * after expansion.
     */
    public static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One day: 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, used by LOAD when the intent has no max
     * age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1 /* days */ * 24 * 60 * 60 * 1000;

    /**
     * Preferences file that holds the status, read by getStatus and written by putStatus.
     */
    public static final String SHARED_PREFERENCES_NAME =
        "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547726_f1f1957d56.PlaylistManager";
    /**
     * The only key written, holding a PlaylistStatus name.
     */
    public static final String SHARED_PREF_STATUS = "STATUS";
}
