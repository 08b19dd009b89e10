package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.Quatevel.Romanticos.kpop.Playlist.PlaylistExpander;
import com.Quatevel.Romanticos.kpop.Playlist.PlaylistLoader;
import com.Quatevel.Romanticos.kpop.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist one intent at a time on its
 * worker thread. Each step's status is stored in shared preferences for readStatus, and results
 * are sent as local broadcasts.
 */
public class Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager extends IntentService {

    // Constants
    private static final String BROADCAST_ACTION_PREFIX ="com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548027_c8db1bbb15.PlaylistManager.";
    private static final String INTENT_ACTION_PREFIX = BROADCAST_ACTION_PREFIX + "action.";
    public static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "LOAD";
    public static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "CANCEL";
    public static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "SAVE";

    /**
     * Extra keys use their own prefix, unlike the action names. Senders and receivers should use
     * these constants rather than retyped strings.
     */
    private static final String EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+ "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +"SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String BROADCAST_SUBACTTION_PREFIX =
            BROADCAST_ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_SUBACTTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_SUBACTTION_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_SUBACTTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_SUBACTTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            BROADCAST_SUBACTTION_PREFIX + "ERROR";

    private static final String STATUS_TAG = "STATUS";
    /**
     * The preferences file is the action prefix without its trailing dot, so "...PlaylistManager."
     * becomes "...PlaylistManager".
     */
    private static final String STATUS_PREFS_NAME = BROADCAST_ACTION_PREFIX.substring(0,
            BROADCAST_ACTION_PREFIX.length() - 1);
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Set to true on the main thread in onStartCommand and read on the worker thread. Nothing here
     * sets it back to false, so once cancelled, later intents to the same instance see it.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the playlist outlives each service instance and is shared with getCurrentPlaylist
     * and setCurrentPlaylist callers.
     */
    private static Playlist playlist;

    // Created in onCreate in the UI thread.
    private LocalBroadcastManager manager;

    public Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager() {
        super(Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.class.getSimpleName());
    }

    /**
     * This method creates an intent that asks the service to load the given playlist file,
     * whatever its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1586548027_c8db1bbb15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return BROADCAST_ACTION_PREFIX;
    }

    /**
     * This method returns the playlist managed by this service
     */
    static Playlist getCurrentPlaylist() {
        return playlist;
    }

    /**
     * This method sets the playlist managed by this service.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) { playlist = newPlaylist; }

    /**
     * This method returns the PlaylistStatus from the current or last use of the
     * service to the caller's context.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFS_NAME,
                Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains(STATUS_TAG)) {
                String statusString = preferences.getString(STATUS_TAG,
                        PlaylistStatus.UNKNOWN.name());

                // A stored string that names no PlaylistStatus constant makes valueOf throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(statusString);
            }
        }

        return status;
    }

    /**
     * This method checks whether the stored status shows the playlist being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * This method checks whether the stored status shows the playlist being loaded
     * or expanded.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading, and isSaving also counts it as saving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * This method checks whether the stored status shows the playlist being saved
     * or expanded.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts from this service stay inside the process.
        manager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Tell the PlaylistLoader to stop, unless the service has been asked to
        // save the playlist.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                // Only a loader still loading or saving is marked cancelled. A finished loader
                // keeps its state.
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = LoaderState.CANCELLED
                    ;
                }
            }
        }

        // Tell any PlaylistExpander that we need to stop.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        // Call the superclass
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, after onStartCommand has already acted on any cancel. A null
     * intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        }
        else {
            return;
        }

        if (ACTION_LOAD.equals(action)) {
            //
            // We want this to be propagated to the UI.
            //
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the limit is 86400000 ms, which is 24 hours. createLoadIntent
            // always sends 0 instead.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            // A null or empty filename stops at ERROR_LOADING, and the error broadcast then
            // carries no filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist newPlaylist = loadPlaylist(filename, maxAge);

            //
            // Test cancelled then notify via Intent if the load completed.
            //
            if (!cancelled && (loader == null || !loader.isCancelled()) &&
                    (expander == null || !expander.isCancelled())) {
                // Reached only when neither the service, the loader nor the expander was
                // cancelled. A null playlist here goes out with whatever status loadPlaylist left,
                // such as NOT_FOUND, STALE or ERROR_LOADING.
                if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast, so receivers
                        // calling getCurrentPlaylist see the new one.
                        playlist = newPlaylist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        manager.sendBroadcast(broadcast);
                    }
                }
                else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    manager.sendBroadcast(broadcast);
                }
            }
            else {
                // Any cancellation during the load discards its result, even if a playlist was
                // built.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename,null);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {

            // Set status.
            setStatus(PlaylistStatus.EXPANDING);

            //
            // Unpack.
            //
            Playlist currentPlaylist = playlist;

            // Expanding needs a playlist from an earlier load or setCurrentPlaylist. Without one
            // the error broadcast carries neither filename nor id.
            if (currentPlaylist != null) {

                //
                // There is a current playlist and we are adding in the tracks recorded as
                // resources to it.
                //
                String id = currentPlaylist.id;
                // A missing resource id stays 0, which getStringArray rejects with
                // Resources.NotFoundException.
                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                // An empty filename turns saving off. A null one is passed on, and savePlaylist
                // reports ERROR_SAVING for it.
                if ("".equals(filename)) {
                    saveAfterExpanding=false;
                }
                //
                // Pack.
                //
                Playlist newPlaylist = null;
                String[] files,titles,descriptions,trackTypes;

                // Cancellation is checked before any expander is created, so a cancelled service
                // reads no resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylist.id);
                    return;
                } else {
                    if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                    currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                files = resources.getStringArray(filesId);
                                titles = resources.getStringArray(titlesId);
                                descriptions = resources.getStringArray(descriptionsId);
                                trackTypes = resources.getStringArray(trackTypesId);
                                expander.author = currentPlaylist.author;
                                expander.url = currentPlaylist.url;
                                expander.description = currentPlaylist.description;
                                expander.imageUrl = currentPlaylist.imageUrl;

                                // We have a new playlist returned from the expander.
                                newPlaylist = expander.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                }

                //
                // Test cancelled then notify via Intent if the load completed.
                //
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, id);
                } else {
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Let the audio service know about the expanded playlist.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers see the expanded
                            // playlist.
                            playlist = newPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            manager.sendBroadcast(broadcast);
                        }

                        // Saving runs after the EXPANDED broadcast, so the status then moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, id);
                    }
                }
            } else {
                // There is no current playlist.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            //
            // We want this to be propagated to the UI.
            //
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the shared playlist. A null playlist or a null or empty filename ends in
            // ERROR_SAVING.
            savePlaylist(playlist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // The onStartCommand has already handled the cancellation.
        }
    }

    /**
     * Runs on the main thread before the intent is queued. A cancel therefore takes effect at
     * once, even while the worker thread is busy with another intent. The cancel intent is still
     * queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Check for a cancellation.
        String action = null;

        if (intent != null ) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // We have been asked to stop by the agent using this service.
                this.cancelled=true;

                // Tell the PlaylistLoader that we need to stop.
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED
                    ;
                }

                // Tell any PlaylistExpander that we need to stop
                if (expander != null){
                    expander.cancel();
                }

                //
                // Set this service stop.
                //
                stopSelf();
            }
        }

        // Call the superclass.  This posts the rest of the processing onto the
        // message queue of the worker (IntentService) thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method uses a PlaylistLoader to load the file. It is called on the
     * IntentService worker thread.
     *
     * @return a Playlist created from the given file
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        // Create a loader to read this data.
        loader = new PlaylistLoader();
        // Returns null for a cancelled, failed, stale or missing file. A plain cancel or failure
        // leaves the status as the caller set it.
        Playlist newPlaylist = null;

        try {
            if (loader != null) {
                // The age is measured from the start of the load.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.hasFailed()) {
                    ;
                } else {
                    long playlistAge = (now - loader.timestamp);
                    // With maxAge 86400000, an age of 1000 ms is FRESH and one of 90000000 ms is
                    // STALE. A timestamp later than now gives a negative age, which counts as
                    // stale unless maxAge is 0 or less.
                    if (maxAge<=0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                        newPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(newPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is a subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return newPlaylist;
    }

    private void savePlaylist(Playlist newPlaylist, String filename) {

        // Save the playlist.
        if (newPlaylist != null
                && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field lets a cancel request reach the save in progress.
            // onDestroy leaves it alone while the status is SAVING.
            loader = new PlaylistLoader(newPlaylist);
            try {
                if (loader != null) {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * This method sets the status of this service and stores it in the preferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus(STATUS_TAG, newStatus);
    }

    private void putStatus(String tag, PlaylistStatus newStatus) {
        // The status is stored inside a preference.
        SharedPreferences preferences = getSharedPreferences(STATUS_PREFS_NAME,
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor =
                    preferences.edit();
            if (editor != null) {
                editor.putString(tag, newStatus.name());
                // commit writes synchronously, so readStatus from other components sees the new
                // status straight away.
                editor.commit();
            }
        }
    }

    /**
     * This method generates a broadcast intent to indicate an error has occurred.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        // Load, expand and save errors all use this one action. Receivers tell them apart by
        // EXTRA_STATUS.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so callers set it before calling this.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        manager.sendBroadcast(broadcast);
    }

    /**
     * This method generates a broadcast indicating the playlist for the given file
     * has been saved.
     */
    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        manager.sendBroadcast(broadcast);
    }
}
