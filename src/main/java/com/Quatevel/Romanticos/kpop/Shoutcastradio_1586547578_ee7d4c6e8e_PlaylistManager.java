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
 * A service for managing playlists.
 *
 * The service can be used to load a playlist from the filesystem, or to save one.<br>
 * The service can also be used to expand a template from the app's resources into a playlist,
 * or to cancel a running operation.
 */
public class Shoutcastradio_1586547578_ee7d4c6e8e_PlaylistManager extends IntentService {

    /**
     * Static so it outlives each service instance. It is set by the load and expand broadcasts and
     * by setSharedPlaylist, and read as the EXPAND template and the SAVE source.
     */
    private static Playlist sharedPlaylist;

    /** The status of the manager */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Has this manager been cancelled ? */
    private volatile boolean cancelled;

    /** The loader used to load playlists */
    private volatile Playlist.PlaylistLoader loader;

    /** The instance of the expander, the class used to expand templates */
    private volatile Playlist.PlaylistExpander expander;

    /** The broadcast manager */
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates a manager with a default name.
     */
    public Shoutcastradio_1586547578_ee7d4c6e8e_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1586547578_ee7d4c6e8e_PlaylistManager");
    }

    /**
     * The prefix of all the actions exposed by this service.
     *
     * @return the prefix of all actions
     */
    public static String getActionPrefix() {
        // The trailing dot is stripped to name the preferences file in readStatus and saveStatus.
        // Changing this prefix renames every action and loses any stored status.
        return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547578_ee7d4c6e8e.PlaylistManager.";
    }

    /**
     * Creates an intent, for an explicit start of the PlaylistManager service, that will cause
     * the manager to load the specified file.
     * @param context the context of the caller
     * @param filename the name of the file to be loaded
     * @return an intent that can be passed to startService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the intent reach this service whatever the action string.
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
                context, Shoutcastradio_1586547578_ee7d4c6e8e_PlaylistManager.class);
        intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", filename);
        // A zero max age disables the staleness check. Without this extra, onHandleIntent falls
        // back to one day.
        intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep a pointer to the broadcast manager for convenience
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy() {
        // Don't cancel the loader while saving
        if (status != PlaylistStatus.SAVING) {
            // Cancel the loader if it is running
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                // savePlaylist reuses the loader field for the saving loader, so this is skipped
                // while SAVING to leave a save running.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Cancel the expander if it is running
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handle a task passed through an Intent.
     * @param intent the intent describing the task to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Make sure we have an intent...
        if (intent == null)
            return;
        // Determine the action to perform
        String action = intent.getAction();

        // Load action
        if ((getActionPrefix() + "action.LOAD").equals(action)) {
            // Indicate we are loading
            setStatus(PlaylistStatus.LOADING);
            // Get the name of the file to load and the maximum age
            String fileName = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
            // The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. It applies only when
            // the extra is absent.
            long maxAge = intent.getLongExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
            // Return an error if the filename is not valid
            if (fileName == null || "".equals(fileName)) {
                // setStatus must come first, because broadcastError reads the status field into
                // its STATUS extra.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            // Load the playlist
            Playlist playlist = loadPlaylist(fileName, maxAge);
            // Cancellation is checked only after loading. The CANCEL flags are set on the main
            // thread in onStartCommand while the load runs here, which is why those fields are
            // volatile.
            if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            // Remember and broadcast if we have succeeded
            if (playlist != null) {
                // broadcastLoaded also stores the playlist as sharedPlaylist.
                broadcastLoaded(playlist, fileName);
            }
            // Broadcast an error if we failed
            else {
                // loadPlaylist has already set a status such as STALE, NOT_FOUND or ERROR_LOADING,
                // and the broadcast carries it.
                broadcastFailedLoading(fileName);
            }
        }

        // Expand action
        else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
            // Indicate we are expanding
            setStatus(PlaylistStatus.EXPANDING);
            // Get the shared playlist, used as the template
            Playlist template = sharedPlaylist;
            // Handle errors
            if (template == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is kept for error broadcasts sent after expansion.
            String id = template.id;
            // Get the resource IDs of the template arrays
            int filesId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID", 0);
            // Each array ID defaults to 0 when its extra is absent, and 0 is never a valid
            // resource ID.
            int titlesId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            // Get the filename to save after expanding (if any), and determine if we must save
            String fileName = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
            // Only an empty filename disables saving. A null filename still reaches savePlaylist,
            // which rejects it and broadcasts ERROR_SAVING.
            boolean save = "".equals(fileName) ? false :
                    intent.getBooleanExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // Expand the playlist, unless we have been cancelled
            Playlist playlist;
            // A CANCEL seen before expansion skips creating and running the expander.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, template.id);
                playlist = null;
                return;
            } else {
                playlist = expandPlaylist(template, filesId, titlesId, descriptionsId, trackTypesId);
            }
            // An expander cancelled mid-run discards its result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
            }
            // Remember and broadcast if we have succeeded
            if (playlist != null) {
                // The status is set to EXPANDED before listeners are notified, so they read it as
                // finished.
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playlist);
                // broadcastExpanded replaces sharedPlaylist with the expanded playlist.
                if (playlist != null)
                    broadcastExpanded(playlist);
                // Save the expanded playlist if need be
                if (save) {
                    // Saving happens after the expanded broadcast, so the final status becomes
                    // SAVED or ERROR_SAVING.
                    savePlaylist(playlist, fileName);
                }
            }
            // Broadcast an error if we failed
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        }

        // Save action
        else if((getActionPrefix() + "action.SAVE").equals(action)) {
            // Indicate we are saving
            setStatus(PlaylistStatus.SAVING);
            // Get the name of the file to save to
            String fileName = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
            // Save the playlist
            savePlaylist(sharedPlaylist, fileName);
        }
    }


    /**
     * This runs on the main thread, while onHandleIntent runs queued on the worker thread. CANCEL
     * is handled here so it takes effect without waiting behind the running task.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Make sure we have an intent and a cancel action
        if (intent != null &&
                (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            // Take note that we have been cancelled : we do no-ops until destroyed
            cancelled = true;
            // Cancel the loader if it is running
            if (loader != null) {
                // The loader is cancelled even while SAVING here, unlike in onDestroy.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            // Cancel the expander if it is running
            if (expander != null) {
                expander.cancel();
            }
            // Prevent the service from running in case this is scheduled for later invocation
            stopSelf();
        }

        // CANCEL is still queued by the superclass, but onHandleIntent matches no branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Load a playlist whose name is specified.
     *
     * @param filename the name of the file to be loaded
     * @param maxAgeMillisecs the max age of the playlist to load (0 means no limit). Older files
     *                        are considered to be 'stale', so null is returned for them
     * @return the playlist that was loaded if successful, null otherwise
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null when the load is cancelled, failed, stale, not found or hits an I/O error.
        // Cancelled and failed loads leave the status as it was.
        Playlist playlist = null;

        // Create a loader, and run it
        loader = new Playlist.PlaylistLoader();

        if(loader != null) {
            // The time is taken before loading, so age is measured from the start of the load.
            try {
                // Take note of the current time
                long now = System.currentTimeMillis();
                // Load the file
                loader.load(this, filename);

                if (loader.isCancelled()) {
                    // Don't use a cancelled load
                }


                else if (loader.hasFailed()) {
                    // Don't use a failed load
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                else {
                    // Read the playlist if it is not too old
                    long age = now - loader.timestamp;
                    // With a max of 86,400,000 and a file written 90,000,000 ms before now, the
                    // age exceeds the max and the file is STALE. A negative age (timestamp after
                    // now) is also stale unless the max is 0 or less.
                    if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
                        playlist = loader.getPlaylist(this);
                        // Take note of the fact we have loaded the playlist
                        setStatus(PlaylistStatus.FRESH);
                        // Only a fresh playlist is passed to AudioService.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    // Indicate that we did not load the playlist if it is not fresh
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            // Handle file not found
            catch (FileNotFoundException e) {
                // This must precede the IOException catch, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            // Handle parsing error
            catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return playlist;
    }

    /**
     * Expands the specified template.
     *
     * @param template the playlist used as a template
     * @param filesId the ID of the array that defines the files
     * @param titlesId the ID of the array that defines the titles
     * @param descriptionsId the ID of the array that defines the descriptions
     * @param trackTypesId the ID of the array that defines the track types
     * @return the expanded playlist or null if there was an error
     */
    private Playlist expandPlaylist(Playlist template, int filesId, int titlesId,
                                    int descriptionsId, int trackTypesId) {
        // Returns null when either the template or the resources are null.
        Playlist playlist = null;

        // Expand the template into a playlist
        if(template != null) {
            // Make sure we have the resources
            Resources resources = getResources();
            if (resources != null) {
                // Create the expander
                expander = new Playlist.PlaylistExpander(template.id, template.title);

                // Run the expander
                if (expander != null) {
                    // Read the template arrays and create a playlist from them
                    String[] files = resources.getStringArray(filesId);
                    // getStringArray throws Resources.NotFoundException for an ID that names no
                    // array.
                    String[] titles = resources.getStringArray(titlesId);
                    String[] descriptions = resources.getStringArray(descriptionsId);
                    String[] trackTypes = resources.getStringArray(trackTypesId);
                    // The id and title go to the constructor, and the remaining metadata is copied
                    // from the template.
                    expander.description = template.description;
                    expander.author = template.author;
                    expander.url = template.url;
                    expander.imageUrl = template.imageUrl;
                    playlist = expander.addTracks(files,
                            titles, descriptions, trackTypes)
                            .build();

                }
            }
        }

        return playlist;
    }

    /**
     * Save the playlist in the specified file.
     *
     * @param playlist the playlist to be saved
     * @param fileName the name of the file to save the playlist in
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Iff we started with a valid playlist and a filename we'll try to save it
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Indicate we are saving
            setStatus(PlaylistStatus.SAVING);

            // Create a loader from the playlist, and save it
            loader = new Playlist.PlaylistLoader(playlist);
            // This replaces the loader field, which is why onDestroy avoids cancelling the loader
            // during SAVING.
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    // Remember the status...
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast the fact we have saved the playlist
                    broadcastPlaylistSaved(fileName);
                    // Returning here skips the failure path below.
                    return;
                }
                // Handle an error during save
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Remember and broadcast the fact we have failed to save a playlist
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Reached for a null playlist, a null or empty filename, or an IOException during save.
        broadcastError(fileName, null);
    }

    /**
     * Remember the status by saving it in the shared preferences.
     *
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set before persisting, because the broadcast methods read it.
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Read the last known status by loading it from the shared preferences.
     *
     * @param context the context of the caller
     * @return the last saved status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Read the status
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The name is the action prefix without its trailing dot, matching saveStatus.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Return whether the specified caller is expanding a playlist, based on the last known status.
     *
     * @param context the context of the caller
     * @return true if the status is EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so it reflects the last value written by any manager
        // instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return whether the specified caller is saving or expanding the playlist, based on the last
     * known status.
     *
     * @param context the context of the caller
     * @return true if the status is SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return whether the specified caller is loading or expanding a playlist, based on the last
     * known status.
     *
     * @param context the context of the caller
     * @return true if the status is LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return the last known playlist.
     *
     * @return the last known playlist
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist){
        // This is the same field the broadcast methods overwrite after each load or expand.
        sharedPlaylist=playlist;
    }

    /**
     * Save the status by saving it in the shared preferences.
     *
     * @param key the preference key
     * @param newStatus the new status
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        // Save the new status in the preferences
        SharedPreferences prefs = getSharedPreferences(getActionPrefix().substring(0,
                getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast that we have just expanded a playlist, sending the information about the
     * expanded playlist.
     *
     * @param playlist the expanded playlist
     */
    private void broadcastExpanded(Playlist playlist) {
        // Share the copy of the latest playlist
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored before broadcasting, so receivers calling getSharedPlaylist get this playlist.
        sharedPlaylist = playlist;
        if (playlist != null) {
            broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that we have just saved the specified playlist.
     *
     * @param fileName the name of the saved file
     */
    private void broadcastPlaylistSaved(String fileName) {
        // Share the name of the file the playlist was saved to
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that we have just loaded a playlist, and sending the information about the
     * playlist.
     *
     * @param playlist the loaded playlist
     * @param fileName the name of the loaded file
     */
    private void broadcastLoaded(Playlist playlist, String fileName) {
        // Share the copy of the latest playlist
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before broadcasting, so receivers calling getSharedPlaylist get this
            // playlist.
            sharedPlaylist = playlist;
            broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
            broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Broadcast that we have just failed to load a playlist, sending the error information.
     *
     * @param fileName the name of the file
     */
    private void broadcastFailedLoading(String fileName) {
        // Share the error information
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why the load produced no playlist.
        broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that we have had an error managing a playlist, sending the error information.<br>
     *
     * @param fileName the name of the file
     * @param playlistId the ID of the playlist
     */
    private void broadcastError(String fileName, String playlistId) {
        // Share the error information
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
