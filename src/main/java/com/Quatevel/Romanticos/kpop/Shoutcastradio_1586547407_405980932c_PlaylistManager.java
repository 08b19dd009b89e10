/*
 * Background intent service that loads a playlist from a file, saves the current playlist to a
 * file, or expands it into tracks built from string-array resources, handling one intent at a time
 * on its worker thread. Each step records a PlaylistStatus in a volatile field and also commits it
 * to private shared preferences under "STATUS", which is how other components read progress
 * through the static isLoading, isSaving and isExpanding helpers. Results go out as local
 * broadcasts carrying the filename, the playlist id and the status name. The static
 * currentPlaylist links the actions: a save or an expansion works on whatever an earlier load,
 * expansion or setCurrentPlaylist left there. A CANCEL intent is handled on the main thread in
 * onStartCommand, which flags the running loader or expander so that the worker stops and
 * broadcasts an error.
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

public class Shoutcastradio_1586547407_405980932c_PlaylistManager extends IntentService {

    /**
     * Last status set on this instance. broadcastError and the NOT_LOADED broadcast send its name,
     * so it must be updated before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader for the current load or save. It is volatile because onStartCommand and onDestroy
     * change its state from the main thread while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared, so every later load or expansion on this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Shared by every instance in the process. A successful load or expansion replaces it, and so
     * does setCurrentPlaylist; ACTION_SAVE and ACTION_EXPAND read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Actions
     */
    private static final String ACTIONS_PREFIX =
            "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547407_405980932c.PlaylistManager.";

    public static final String ACTION_LOAD = ACTIONS_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTIONS_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTIONS_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTIONS_PREFIX + "action.CANCEL";

    /**
     * Broadcast events
     */
    public static final String BROADCAST_PREFIX =
            ACTIONS_PREFIX + "broadcast.";

    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Sent for any failed or cancelled load, save or expansion; EXTRA_STATUS tells receivers which
     * of these happened.
     */
    public static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + "ERROR";


    /**
     * Intent Extras
     */
    public static final String EXTRA_PREFIX =
            "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";

    /**
     * A value of zero or less turns off the staleness check in loadPlaylist. When the extra is
     * absent, a load uses a one-day limit.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_STATUS =
            EXTRA_PREFIX + "STATUS";

    public static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Honoured only when the expansion succeeds and EXTRA_FILENAME is not empty.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";


    public static String getActionPrefix() {
        return ACTIONS_PREFIX;
    }

    /**
     * EXPANDING counts as both loading and saving, so during an expansion isLoading and isSaving
     * both return true.
     */
    static boolean isLoading( ContextWrapper context ) {

        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving( ContextWrapper context ) {

        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding( ContextWrapper context ) {

        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the value that persistStatus stored under the same preferences name, and returns
     * UNKNOWN if nothing was ever written. The stored value outlives the service, so after it
     * stops this returns the last status, such as SAVED or FRESH.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(
                "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547407_405980932c.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if( preferences != null && preferences.contains( "STATUS" ) ) {

            status = PlaylistStatus.valueOf( preferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }

        return status;
    }

    /**
     * The max age of 0 disables the staleness check, so a load started from this intent accepts
     * the file whatever its timestamp.
     */
    static Intent createLoadIntent( Context context, String filename ) {

        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context, Shoutcastradio_1586547407_405980932c_PlaylistManager.class
        );

        intent.putExtra( EXTRA_FILENAME, filename );
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );

        return intent;
    }

    public Shoutcastradio_1586547407_405980932c_PlaylistManager( ) {

        // The superclass uses this name for the worker thread that runs onHandleIntent.
        super( Shoutcastradio_1586547407_405980932c_PlaylistManager.class.getSimpleName() );
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Created here so it exists before the first onHandleIntent or broadcast helper runs.
        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy() {

        // A running load is cancelled, a running save is left to finish.
        if( status != PlaylistStatus.SAVING ) {

            if( fileHandler != null ) {

                if( fileHandler.isRunning() || fileHandler.isPending() ) {

                    fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status, including during a save that follows an
        // expansion.
        if( expander != null && ( expander.isRunning() || expander.isPending() ) ) {

            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy on the worker thread. Handling
     * CANCEL here lets it take effect at once; if it were queued behind a load, it would only run
     * after that load had finished.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        /*
          Set "cancelled" so that the onHandleIntent method will broadcast ERROR events and end execution.
         */
        if( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {

            cancelled = true;

            if( fileHandler != null ) {

                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if( expander != null ) {

                expander.cancel();
            }

            // stopSelf without a start id stops the service even while intents are still queued,
            // and onDestroy then cancels the loader and the expander as well.
            stopSelf();
        }

        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {

        // A null intent is ignored and no status is set.
        if( intent != null ) {

            final String action = intent.getAction();
            
            if( ACTION_LOAD.equals( action ) ) {

                setStatus( PlaylistStatus.LOADING );

                final String filename = intent.getStringExtra( EXTRA_FILENAME );

                // Defaults to one day.
                final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );

                // A null or empty filename fails at once without touching the file system. The
                // error broadcast then has a filename extra only when the filename was empty
                // rather than null.
                if( filename == null || "".equals( filename ) ) {

                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );

                } else {

                    final Playlist playlist = loadPlaylist( filename, maxAgeMillisecs );

                    // This is checked after loadPlaylist returns because cancelling only flags the
                    // loader. A playlist that loaded before the flag arrived is dropped here and
                    // reported as CANCELLED_LOADING instead.
                    if( cancelled == true ||
                            ( fileHandler != null && fileHandler.isCancelled() ) ||
                            ( expander != null && expander.isCancelled() )) {

                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );

                    } else if( playlist == null ) {   // The playlist has not been loaded

                        // EXTRA_STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING if the loader was cancelled without
                        // throwing.
                        Intent broadcast = new Intent();

                        broadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

                        broadcast.putExtra( EXTRA_STATUS, status.name() );
                        broadcast.putExtra( EXTRA_FILENAME, filename );

                        broadcastManager.sendBroadcast( broadcast );

                    } else {

                        // broadcastPlaylistLoaded also stores the playlist as currentPlaylist.
                        broadcastPlaylistLoaded( filename, playlist );
                    }
                }

            } else if( ACTION_SAVE.equals( action ) ) {

                setStatus( PlaylistStatus.SAVING );

                // This saves the static currentPlaylist. A save made before any load, expansion or
                // setCurrentPlaylist finds it null and ends in ERROR_SAVING.
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra( EXTRA_FILENAME )
                );

            } else if( ACTION_EXPAND.equals( action ) ) {

                setStatus( PlaylistStatus.EXPANDING );

                String playlistId;
                Playlist expandedPlaylist = null;
                
                String filename;

                // A local copy, so the rest of the expansion uses one playlist even if
                // currentPlaylist is reassigned meanwhile.
                Playlist currentPlaylistRef = currentPlaylist;

                if( currentPlaylistRef != null ) {

                    playlistId = currentPlaylistRef.id;

                    /*
                      If the expansion has been cancelled, skip the expansion process
                     */
                    if( cancelled == true ) {

                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, currentPlaylistRef.id );
                        return;

                    } else if( currentPlaylistRef != null ) {

                        Resources res = getResources();

                        if( res != null ) {

                            // Kept in the field so that onStartCommand and onDestroy can cancel it
                            // while addTracks or build is running.
                            expander = new Playlist.PlaylistExpander(
                                    currentPlaylistRef.id,
                                    currentPlaylistRef.title
                            );

                            if( expander != null ) {

                                // An absent extra defaults to 0, which is not a valid resource id,
                                // so getStringArray below throws for it; callers must supply all
                                // four ids.
                                final int titlesId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                                final int descriptionsId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                                final int filenamesId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                                final int trackTypesId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );

                                final String[] files = res.getStringArray( filenamesId );
                                final String[] titles = res.getStringArray( titlesId );
                                final String[] descriptions = res.getStringArray( descriptionsId );
                                final String[] trackTypes = res.getStringArray( trackTypesId );

                                expander.description = currentPlaylistRef.description;
                                expander.imageUrl = currentPlaylistRef.imageUrl;
                                expander.url= currentPlaylistRef.url;
                                expander.author = currentPlaylistRef.author;

                                expandedPlaylist = expander
                                        .addTracks( files, titles, descriptions, trackTypes )
                                        .build();
                            }
                        }
                    }

                    // This is tested before success, so an expansion cancelled midway reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if( expander != null && expander.isCancelled() ) {

                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );

                    } else if( expandedPlaylist != null ) {

                        setStatus( PlaylistStatus.EXPANDED );

                        // The listener receives the expanded playlist; currentPlaylist is
                        // replaced below.
                        AudioService.onPlaylistExpanded( expandedPlaylist );

                        if( expandedPlaylist != null ) {

                            Intent intent2 = new Intent();

                            intent2.setAction( BROADCAST_PLAYLIST_EXPANDED );
                            intent2.addCategory( Intent.CATEGORY_DEFAULT );

                            // currentPlaylist is replaced before the broadcast, so receivers that
                            // call getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = expandedPlaylist;

                            intent2.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );

                            broadcastManager.sendBroadcast( intent2 );
                        }

                        // A missing filename passes this test because null is not equal to "".
                        // savePlaylist then rejects it, which sets ERROR_SAVING and overwrites
                        // EXPANDED.
                        if( intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) &&
                                ! "".equals( filename = intent.getStringExtra( EXTRA_FILENAME ) )
                                ) {

                            savePlaylist( expandedPlaylist, filename );
                        }

                    } else {

                        // Reached when getResources returned null or build produced no playlist
                        // without a cancellation.
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }

                } else {

                    // There was no current playlist to expand, so there is neither a filename nor
                    // an id to report.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }

            } else if( ACTION_CANCEL.equals( action ) ) {

                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the file's playlist only if the load neither failed nor was cancelled and the file
     * is fresh enough; every other path returns null. The status records why: ERROR_LOADING, STALE
     * or NOT_FOUND. A cancellation leaves the LOADING status set by the caller.
     */
    private Playlist loadPlaylist( String filename, long maxAgeInMillisecs ) {

        Playlist playlist = null;

        // Published in the field before load starts, so a CANCEL that arrives during the load can
        // flag it.
        fileHandler = new Playlist.PlaylistLoader();

        if( fileHandler != null ) {

            try {
                // Taken before the load, so the time the load takes is not counted in the file's
                // age.
                long now = System.currentTimeMillis();

                fileHandler.load( this, filename );
                if( fileHandler.hasFailed() ) setStatus( PlaylistStatus.ERROR_LOADING );

                if( ! fileHandler.isCancelled()
                        && ! fileHandler.hasFailed()
                        ) {

                    // For example, with a max age of 86400000 and a timestamp 90000000 ms before
                    // now, the age is greater than the max age and the file is STALE. A timestamp
                    // in the future gives a negative age and is also treated as STALE.
                    long ageInMilliSecs = now - fileHandler.timestamp;

                    if( maxAgeInMillisecs > 0 && ( ageInMilliSecs < 0 || ageInMilliSecs > maxAgeInMillisecs ) ) {

                        playlist = null;

                        setStatus( PlaylistStatus.STALE );

                    } else {

                        playlist = fileHandler.getPlaylist( this );

                        setStatus( PlaylistStatus.FRESH );

                        // AudioService is told here, before onHandleIntent makes its final
                        // cancellation check and before currentPlaylist is set.
                        AudioService.onPlaylistLoaded( playlist );
                    }
                }

            } catch (FileNotFoundException e) {

                setStatus( PlaylistStatus.NOT_FOUND );

            } catch (IOException e) {

                e.printStackTrace();

                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * A successful write ends in SAVED and a SAVED broadcast. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist( Playlist playlist, String filename ) {

        if( playlist == null || filename == null || "".equals( filename ) ) {

            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );

        } else {

            setStatus( PlaylistStatus.SAVING );

            // This replaces fileHandler. Because the status is SAVING at this point, onDestroy
            // leaves this loader's state alone.
            fileHandler = new Playlist.PlaylistLoader( playlist );

            if( fileHandler != null ) {

                try {

                    fileHandler.save( this, filename );

                    setStatus( PlaylistStatus.SAVED );

                    broadcastPlaylistSaved( filename );

                } catch( IOException e ) {

                    e.printStackTrace();

                    setStatus( PlaylistStatus.ERROR_SAVING );
                    broadcastError( filename, null );
                }
            }
        }
    }

    /**
     * commit writes synchronously, so once this returns, readStatus in other components sees the
     * new status.
     */
    private void setStatus( PlaylistStatus status ) {

        this.status = status;

        persistStatus( "STATUS", status );
    }

    /**
     * Sends the current status name. The filename and the playlist id are added only when they are
     * not null.
     */
    private void broadcastError( String filename, String playlistId ) {

        Intent broadcast = new Intent();

        broadcast.setAction( BROADCAST_ERROR );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

        broadcast.putExtra( EXTRA_STATUS, status.name() );

        if( filename != null ) {

            broadcast.putExtra( EXTRA_FILENAME, filename );
        }

        if( playlistId != null ) {

            broadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }

        broadcastManager.sendBroadcast( broadcast );
    }

    private void broadcastPlaylistSaved( String filename ) {

        Intent broadcast = new Intent();

        broadcast.setAction( BROADCAST_PLAYLIST_SAVED );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

        broadcast.putExtra( EXTRA_FILENAME, filename );

        broadcastManager.sendBroadcast( broadcast );
    }

    /**
     * currentPlaylist is set before the broadcast, so receivers can fetch the loaded playlist with
     * getCurrentPlaylist.
     */
    private void broadcastPlaylistLoaded( String filename, Playlist playlist ) {

        if( playlist != null ) {

            Intent broadcast = new Intent();

            broadcast.setAction( BROADCAST_PLAYLIST_LOADED );
            broadcast.addCategory( Intent.CATEGORY_DEFAULT );

            currentPlaylist = playlist;

            broadcast.putExtra( EXTRA_FILENAME, filename );
            broadcast.putExtra( EXTRA_PLAYLIST_ID, playlist.id );

            broadcastManager.sendBroadcast( broadcast );
        }
    }

    static Playlist getCurrentPlaylist( ) {

        return currentPlaylist;
    }

    /**
     * Lets other components choose which playlist a later ACTION_SAVE or ACTION_EXPAND will act
     * on.
     */
    static void setCurrentPlaylist( Playlist playlist ) {

        currentPlaylist = playlist;
    }

    /**
     * Must use the same preferences name as readStatus, or readers will never see the stored
     * status.
     */
    private void persistStatus( String key, PlaylistStatus status ) {

        SharedPreferences preferences = getSharedPreferences(
                "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547407_405980932c.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if( preferences != null ) {

            SharedPreferences.Editor editor = preferences.edit();

            if( editor != null ) {

                editor.putString( key, status.name() );

                editor.commit();
            }
        }
    }
}
