/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, and reports
 * results through local broadcasts and a status name kept in private SharedPreferences.
 * onHandleIntent picks the work by intent action. Load reads a file through
 * Playlist.PlaylistLoader and checks its age. Expand rebuilds the static currentPlaylist with
 * tracks named by string-array resources. Save writes currentPlaylist to a file. Each step records
 * progress with setStatus, which the static isLoading, isSaving and isExpanding queries read back
 * from preferences, while cancel intents are acted on earlier, in onStartCommand.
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

public class
        Shoutcastradio_1586547184_7b8c49f384_PlaylistManager extends IntentService
{

    /**
     * Actions and broadcasts use this prefix, which getActionPrefix exposes, while extra keys use
     * the shorter PLAYLIST_EXTRA_PREFIX, so a receiver matching on the action prefix will not
     * match extra names.
     */
    private static final String PLAYLIST_MANAGER_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547184_7b8c49f384.PlaylistManager.";
    private static final String PLAYLIST_EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547184_7b8c49f384.PlaylistManager";
    /**
     * The single preference key; its value is always a PlaylistStatus constant name written by
     * putStatus.
     */
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD_PLAYLIST = PLAYLIST_MANAGER_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = PLAYLIST_MANAGER_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = PLAYLIST_MANAGER_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILENAME = PLAYLIST_EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PLAYLIST_EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = PLAYLIST_EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = PLAYLIST_EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PLAYLIST_MANAGER_PREFIX + "broadcast.ERROR";

    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile; stays
     * UNKNOWN until the first setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save and reached from onStartCommand and onDestroy on another
     * thread, which set its state to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so a playlist loaded by one service instance stays available to later expand and
     * save requests and to getCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only in onStartCommand for a cancel action; nothing here clears it, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1586547184_7b8c49f384_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 fails the inMaxAgeMillis > 0 test in loadPlaylist, so a load started this way
     * never reports STALE, unlike the one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(final Context inContext, final String inFilename)
    {
        return new Intent(ACTION_LOAD_PLAYLIST, null, inContext,
                Shoutcastradio_1586547184_7b8c49f384_PlaylistManager.class)
                .putExtra(EXTRA_FILENAME, inFilename)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * young enough; otherwise returns null with status ERROR_LOADING, STALE or NOT_FOUND, or still
     * LOADING after a cancel, which onHandleIntent then detects itself.
     */
    private Playlist loadPlaylist(final String inFilename, final long inMaxAgeMillis)
    {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before load, so time spent reading the file does not count toward the
                // playlist's age.
                final long now = System.currentTimeMillis();

                //before doing anything check if we have to re-load the playlist based on its age
                loader.load(this, inFilename);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: max age 86400000 and a timestamp two days old gives age 172800000,
                    // which exceeds the limit, so status becomes STALE and null is returned; a
                    // negative age from a future timestamp is also stale.
                    final long playlistAge = now - loader.timestamp;

                    //treat the playlist as stale if it is older than the specified age
                    if (inMaxAgeMillis > 0 && (playlistAge < 0 || playlistAge > inMaxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent stores it as
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(result);
                    }
                }



            }
            catch (final FileNotFoundException e)
            {
                // Caught before IOException because it is a subclass; this lets a missing file
                // report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so any component can query it without a service instance; a
     * missing key gives UNKNOWN. valueOf throws IllegalArgumentException for a string that is not
     * a constant name.
     */
    static PlaylistStatus getStatus(final ContextWrapper inContextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences sp = inContextWrapper.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);


        if (sp != null && sp.contains(STATUS_KEY))
        {
            result = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getActionPrefix()
    {
        return PLAYLIST_MANAGER_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist inPlaylist)
    {
        currentPlaylist = inPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast
     * without touching storage. Otherwise the loader field is replaced by one wrapping the
     * playlist, so a cancel from onStartCommand reaches this save.
     */
    private void savePlaylist(final Playlist inPlaylist, final String inFilename)
    {
        if (inPlaylist == null || inFilename == null || "".equals(inFilename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(inFilename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(inPlaylist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, inFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(inFilename);
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(inFilename, null);
                }
            }
        }
    }

    /**
     * Must run before any broadcastError call, since that method copies the status field into the
     * broadcast.
     */
    private void setStatus(final PlaylistStatus inStatus)
    {
        status = inStatus;
        putStatus(STATUS_KEY, inStatus);
    }

    private void broadcastSaved(final String inFilename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, inFilename);
        broadcastManager.sendBroadcast(intent);
    }


    private void putStatus(final String inKey, final PlaylistStatus inStatus)
    {
        final SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null)
        {
            final SharedPreferences.Editor ed = sp.edit();
            if (ed != null)
            {
                ed.putString(inKey, inStatus.name());
                // commit writes synchronously, so a getStatus call right after setStatus sees the
                // new value.
                ed.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are added only when non-null, so receivers must treat both
     * as optional.
     */
    private void broadcastError(final String inFilename, final String inPlaylistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (inFilename != null)
            intent.putExtra(EXTRA_FILENAME, inFilename);
        if (inPlaylistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, inPlaylistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper inContextWrapper)
    {
        return getStatus(inContextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so one expand request makes both
     * queries true.
     */
    static boolean isLoading(final ContextWrapper inContextWrapper)
    {
        final PlaylistStatus status = getStatus(inContextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper inContextWrapper)
    {
        final PlaylistStatus status = getStatus(inContextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress the loader is left running; in any other state a pending or
        // running loader is marked CANCELLED. The expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent inIntent)
    {
        if (inIntent != null)
        {
            final String action = inIntent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action))
            {
                // LOADING is recorded before the filename is checked, so even a rejected request
                // passes briefly through this state.
                setStatus(PlaylistStatus.LOADING);

                final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
                //default maximum age is one day
                final long maxAge = inIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    final Playlist p = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just as a cancel arrived is discarded. A cancelled expander left
                    // over from an earlier expand in this instance also marks this load cancelled.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (p != null)
                    {
                        if (p != null)
                        {
                            final Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast goes out, so a receiver calling
                            // getCurrentPlaylist sees the new playlist.
                            currentPlaylist = p;
                            intent.putExtra(EXTRA_FILENAME, filename);
                            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                    else
                    {
                        // p is null here, and the status (STALE, NOT_FOUND or ERROR_LOADING)
                        // travels in the broadcast so receivers can tell the cases apart.
                        final Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_STATUS, status.name());
                        intent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist p = null;

                // A local copy keeps the playlist fixed for this expansion even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist playlist = currentPlaylist;

                if (playlist != null)
                {
                    final String playlistId = playlist.id;
                    final Resources resources = getResources();

                    // An absent extra yields id 0, which getStringArray cannot resolve, so callers
                    // must supply all four ids.
                    final int filesResId = inIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = inIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = inIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = inIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = inIntent.getStringExtra(EXTRA_FILENAME);

                    // A save follows only when the flag is set and the filename is not empty; a
                    // null filename passes this test and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) ?
                                    inIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) :
                                    false;

                    // Returns right after reporting, so no expander is built for this request.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null && resources != null)
                    {
                        // The new playlist keeps the current one's id, title, description, author,
                        // image and url, and only the tracks come from the four resource arrays.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                        if (expander != null)
                        {
                            final String[] relFileNames = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.imageUrl = playlist.imageUrl;
                            expander.url = playlist.url;

                            p = expander.addTracks(relFileNames, titles, descriptions,
                                    trackTypes).build();
                        }
                    }

                    // A cancel that arrived during addTracks or build wins over any result the
                    // expander produced.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (p != null)
                    {
                        // Order matters: status EXPANDED, then AudioService, then currentPlaylist
                        // and the broadcast, then the optional save, whose SAVED or ERROR_SAVING
                        // status overwrites EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded p.
                        AudioService.onPlaylistExpanded(p);

                        if (p != null)
                        {
                            final Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(intent);
                        }

                        if (saveAfterExpanding)
                            savePlaylist(p, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action))
            {
                // savePlaylist sets SAVING again for valid input or ERROR_SAVING for invalid
                // input.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, inIntent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                //intentionally left blank - canceling the intent is handled in the overridden onStartCommand() method
            }
        }
    }

    /**
     * This runs on the main thread as each intent arrives, so a cancel takes effect at once
     * instead of waiting behind queued work. super then queues the cancel intent, which
     * onHandleIntent ignores.
     */
    @Override
    public int onStartCommand(final Intent inIntent, final int inFlags, final int inStartId)
    {
        if (inIntent != null)
        {
            final String action = inIntent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                //cancel the loader not to load a playlist that might be still loading
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                //cancel the expander not to continue expanding a playlist
                if (expander != null)
                    expander.cancel();

                //finally, stop the service
                stopSelf();
            }
        }

        return super.onStartCommand(inIntent, inFlags, inStartId);
    }
}
