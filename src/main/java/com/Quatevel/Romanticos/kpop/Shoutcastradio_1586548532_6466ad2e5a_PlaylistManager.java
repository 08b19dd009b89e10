/*
 * Runs playlist work as queued requests on a background worker: loading a playlist file, expanding
 * the shared playlist with tracks taken from string-array resources, and saving it back to a file.
 * Each request records its progress in a SharedPreferences status entry, which the static query
 * methods read, and announces its outcome through local broadcasts. A loaded or expanded playlist
 * is kept in a static field, so an expand or save request acts on whatever the last successful
 * load or expand stored there. Cancel requests are caught in onStartCommand, so they can stop work
 * that is already running.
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
 *
 * Handles playlist operations: loading, expanding and saving playlists
 *
 */

public class Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager extends IntentService {
	/**
	 * Prefix for the action and broadcast names, so they stay distinct from other components'
	 * intents.
	 */
	private static final String PREFIX = 
		"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548532_6466ad2e5a.PlaylistManager.";
	/**
	 * Name of the preferences file holding the persisted status, read by getStatus and written by
	 * putStatus.
	 */
	private static final String PREFS_NAME = 
		"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548532_6466ad2e5a.PlaylistManager";
	private static final String STATUS = "STATUS";
	
    // Actions this IntentService can handle
    private static final String ACTION_LOAD = 
    		PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = 
    		PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = 
    		PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = 
    		PREFIX + "action.CANCEL";
    
    /**
     * Package-visible because the same key is used both in request intents and in the loaded and
     * saved broadcasts.
     */
    static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = 
    	"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";

    
    /**
     * All broadcasts are sent through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = 
    	PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
    	PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = 
    	PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = 
    		PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = 
    	PREFIX + "broadcast.ERROR";
    
    /**
     * Static so the playlist outlives each service instance; it is written after a successful load
     * or expand and read by the expand and save requests.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
    
    public Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager() {
		super("Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager");
	}
    
    /**
     * A max age of 0 makes loadPlaylist accept a file of any age; an intent without this extra
     * gets the larger default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD,
				null,
				context,
				Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
    /**
     * Returns the playlist only when the read succeeds, was not cancelled and passes the age
     * check; otherwise it returns null and the reason is left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
    	Playlist playlist = null;
    	// Stored in the field rather than a local so onStartCommand and onDestroy can cancel this
    	// load.
    	playlistLoader = new Playlist.PlaylistLoader();
    	if (playlistLoader == null)
    		return null;
    	
    	try
		{
    		// The time is taken before the read, so the time spent loading does not count toward
    		// the file's age.
    		long now = System.currentTimeMillis();
    		playlistLoader.load(this, filename);
    		if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
    		if ((!playlistLoader.isCancelled()) && !playlistLoader.hasFailed()) {
    			// Age of the saved data, measured from the loader's timestamp.
    			long ageMs = now - playlistLoader.timestamp; 

    			// With maxAgeMs 5000, an age of 3000 is fresh and 7000 is stale; a negative age,
    			// from a timestamp later than now, is also stale unless maxAgeMs is 0 or less.
    			if ((maxAgeMs <= 0) || ((ageMs >= 0) && (ageMs <= maxAgeMs))) {
    				playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
    				AudioService.onPlaylistLoaded(playlist);
    			}
    			else {
    				// A stale playlist is not taken from the loader, so the method returns null
    				// and the caller sends the not-loaded broadcast.
    				setStatus(PlaylistStatus.STALE);
    			}
    		}
		}
    	catch (FileNotFoundException e)
		{
    		// FileNotFoundException extends IOException, so it must be caught first to be told
    		// apart as NOT_FOUND.
    		setStatus(PlaylistStatus.NOT_FOUND);
		}
    	catch (IOException e)
		{
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
		}
    	
    	return playlist;
	}
    
    /**
     * Saving a null playlist or to a null or empty filename fails at once with an error broadcast
     * and no write attempt.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if ((playlist == null) || (filename == null) || "".equals(filename)) { 			
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
		}
    	else {
    		setStatus(PlaylistStatus.SAVING);
        	// The loader wraps the given playlist for writing; keeping it in the field lets
        	// onDestroy see it, which skips cancelling while the status is SAVING.
        	playlistLoader = new Playlist.PlaylistLoader(playlist);
        	if (playlistLoader == null)
        		return;

        	try
    		{
    			playlistLoader.save(this, filename);
        		setStatus(PlaylistStatus.SAVED);
        		broadcastPlaylistSaved(filename);
    		}
        	catch (IOException e)
    		{
    			e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_SAVING);
    			broadcastError(filename, null);
    		}
    	}
    }
    
    /**
     * Runs on the main thread as soon as an intent arrives, whereas onHandleIntent handles intents
     * one by one in order, so a cancel is seen here while earlier work is still running.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
    	if (intent != null) {    	    
    	    final String action = intent.getAction();
    	    if (ACTION_CANCEL.equals(action)) {
    	    	cancelled = true;
    	    	if (playlistLoader != null)
    	    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	    	if (playlistExpander != null)
    	    		playlistExpander.cancel();
    			stopSelf();
    	    }
    	}
		// The cancel intent is still queued by the superclass; onHandleIntent then does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
    
    static Playlist getSharedPlaylist() {
    	return sharedPlaylist;
    	
    }

    static void setSharedPlaylist(Playlist sharedPlaylist) {
    	Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored; a stored string that names no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = 
			contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(STATUS)) {
			String statusString = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

    /**
     * Other components can poll these without binding to the service, because the status lives in
     * SharedPreferences.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

    static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.EXPANDING));
	}
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * The field copy is what broadcastError and the not-loaded broadcast report, so setStatus has
	 * to run before them.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a reader calling getStatus right after sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Sends the current status as the reason, plus whichever of the filename and playlist id are
	 * known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

    @Override
	public void onCreate()
	{
		super.onCreate();
		// Created here, before any intent reaches onHandleIntent, since each broadcast helper uses
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
     
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before any checks so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Used only when the intent carries no max-age extra; createLoadIntent always sets
				// 0.
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist loadedPlaylist = null;
				
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					loadedPlaylist = loadPlaylist(filename, maxAgeMs);

					// Checked after the read, so a cancel that came in during loading reports
					// CANCELLED_LOADING even if a playlist was read.
					if (cancelled ||
							((playlistLoader != null) && playlistLoader.isCancelled()) ||
							((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (loadedPlaylist != null)
						{
							if (loadedPlaylist != null) {
								// Send intent to activities broadcast listeners to indicate that the 
								// music list has been read
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so receivers calling
								// getSharedPlaylist get the new playlist.
								Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.sharedPlaylist = loadedPlaylist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else {
							// Send intent to activities broadcast listeners to indicate that there 
							// was an error reading the music list
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or
							// still LOADING after a cancelled read.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
	        	boolean saveAfterExpanding = false;
	 
	    		// Expansion works on the playlist stored by the last load or expand; without one
	    		// it ends with ERROR_EXPANDING.
	    		final Playlist playlist = getSharedPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.id;

					Playlist expandedPlaylist = null;
					// Each id names a string array; the four arrays are passed to addTracks
					// together.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test; savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expanded playlist keeps the id and title, and the copied
							// description, image, author and url, of the one it comes from.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.author = playlist.author;
								playlistExpander.url = playlist.url;
								expandedPlaylist = 
									playlistExpander.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					
					// A cancel arriving during addTracks or build is reported as cancelled, even
					// if a playlist was produced.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							// Send intent to activities broadcast listeners to indicate that the 
							// music list has been expanded
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before the broadcast, so a later save
							// or expand uses the expanded one.
							Shoutcastradio_1586548532_6466ad2e5a_PlaylistManager.sharedPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}

						// Saving follows the expanded broadcast, so listeners get a saved
						// broadcast or an error broadcast after it.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Send intent to activities broadcast listeners to indicate that the 
						// music list could not be expanded
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Send intent to activities broadcast listeners to indicate that there 
					// is no music list to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds at this time, which may be from an earlier
				// request.
				savePlaylist(sharedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
    	// A loader in use for saving is left alone so the write is not cut short; a pending or
    	// running load, and any pending or running expansion, are cancelled.
    	if (status != PlaylistStatus.SAVING) {
	    	if ((playlistLoader != null) &&
	    			(playlistLoader.isPending() || 
	    					playlistLoader.isRunning())) {
	    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
    	}
    	
    	if ((playlistExpander != null) && 
    			(playlistExpander.isPending() || 
    					playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
	}
}
