/*
 * Loads, expands and saves a shared playlist on the IntentService worker thread, and reports each
 * outcome through local broadcasts. Each status change is kept in a field and also committed to
 * SharedPreferences under "STATUS", so the static status checks can read it from any
 * ContextWrapper even when the service is not running. A loaded or expanded playlist is stored in
 * a static field, given to AudioService, and then announced. Expand and save act on that static
 * playlist, so a load or a setCurrentPlaylist call has to come first. Cancel intents are caught in
 * onStartCommand on the main thread, which sets the flags that the worker checks.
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

public class Shoutcastradio_1586548465_e14a9a337c_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions share one prefix, and receivers must filter on the full string.
	 */
	private static final String BROADCAST_BASE = 
		"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548465_e14a9a337c.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = 
		BROADCAST_BASE + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
		BROADCAST_BASE + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_BASE + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = 
		BROADCAST_BASE + "ERROR";

	private static final String ACTION_BASE = 
		"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548465_e14a9a337c.PlaylistManager.action.";
	public static final String ACTION_LOAD =
		ACTION_BASE + "LOAD";
    public static final String ACTION_EXPAND = 
		ACTION_BASE + "EXPAND";
	public static final String ACTION_SAVE = 
		ACTION_BASE + "SAVE";
	public static final String ACTION_CANCEL = 
		ACTION_BASE + "CANCEL";

    /**
     * Extra keys use their own prefix, not the action one, so senders must use these constants
     * rather than build the keys by hand.
     */
    public static final String EXTRA_BASE = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = 
    	EXTRA_BASE + "FILENAME";
    public static final String EXTRA_FILES_RES_ID =
		EXTRA_BASE + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
		EXTRA_BASE + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_BASE + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = 
		EXTRA_BASE + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = 
		EXTRA_BASE + "STATUS";
    /**
     * Zero or a negative value turns off the age check, and onHandleIntent falls back to one day
     * when this extra is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_BASE + "MAX_AGE_MILLISECS";    
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_BASE + "SAVE_AFTER_EXPANDING";

	// static ...
	
	private static Playlist currentPlaylist = null;

	/**
	 * The static field is shared by every instance and caller in the process. It is written on the
	 * worker thread after a successful load or expand, and read by expand and save.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * This returns the part that ACTION_BASE and BROADCAST_BASE share, so it matches both action
	 * and broadcast names.
	 */
	public static String getActionPrefix() {
		return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548465_e14a9a337c.PlaylistManager.";
	}
	
	/**
	 * These checks read the persisted status, not the instance field, so they show the last value
	 * any instance committed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
			    status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
			    status == PlaylistStatus.EXPANDING);
	}

	
	// static ... launch intents
	
	static Intent createLoadIntent(Context context, String filePath) {
		// A max age of 0 means a stored playlist is accepted however old it is. The intent still
		// has to be passed to startService.
		Intent i = new Intent(ACTION_LOAD, null, context, 
				              Shoutcastradio_1586548465_e14a9a337c_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filePath);
		// a max age of 0 disables the age check
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
    
    // member instance ...

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * This is set only by a cancel and never cleared in this instance, so later work in the same
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1586548465_e14a9a337c_PlaylistManager() {
        super("Shoutcastradio_1586548465_e14a9a337c_PlaylistManager");
    }
    
      
    /*
     * Status. Accessor (static). Mutator (instance). Save (instance)
     */

    static PlaylistStatus readStatus(ContextWrapper context) {
    	// The status stays UNKNOWN when the preferences or the key are missing. valueOf throws
    	// IllegalArgumentException if the stored text is not a constant name.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = context.getSharedPreferences(
    			"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548465_e14a9a337c.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS"))
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
    }
    
	/**
	 * The field is updated first, and commit then writes the value synchronously. A readStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(
				"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548465_e14a9a337c.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	

	// load
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		// The loader is kept in a field so that onStartCommand or onDestroy can cancel it
		// mid-load.
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;
		
		try {
			// The time is taken before loading, so the age is measured from the start. For
			// example, with a max age of 86400000 and a timestamp 90000000 ms before now,
			// ageMillis exceeds the limit, so the status becomes STALE and null is returned. A
			// timestamp in the future gives a negative age, which also counts as stale.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			// If the load is cancelled, the status stays LOADING and null is returned, and
			// onHandleIntent then reports the cancellation.
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long ageMillis = now - loader.timestamp;
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					// too old, needs refreshing
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// AudioService gets the playlist before onHandleIntent stores it and broadcasts.
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// hand the loaded playlist to the audio service
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	
	// save
	
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean error = false;
		String errorMessage = null;
		
		// A null or empty filename or playlist skips straight to ERROR_SAVING. errorMessage stays
		// null, so the error broadcast carries no playlist id.
		if (playlist == null || filename == null || "".equals(filename)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now holds the saving loader, and onDestroy leaves it alone while
			// the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps a successful save from reaching the error block below.
				return;  // If the playlist has been saved, just return.
			} catch (IOException e) {
				error = true;
				e.printStackTrace();
			}
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, errorMessage);
		}
	}
	

    // broadcasts
    
    private void broadcastError(String filename, String playlistId) {
    	// The status comes from the instance field, so each caller sets the status before it
    	// broadcasts. The filename and id extras are added only when they are non-null.
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		intent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcaster.sendBroadcast(intent);
    }
    
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress runs to completion. Otherwise a pending or running loader is
		// cancelled by writing its state directly.
		if (status == PlaylistStatus.SAVING) {
			// a save is in progress; let it finish
		} else if (loader != null) {
			if (loader.isRunning() || loader.isPending())
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time, in arrival order, on a single worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default max age is one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					// file parameter missing or invalid
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked only after the load returns. A cancel reported by an
					// expander from earlier work in this instance also counts here.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(i);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast, so receivers that
							// call getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot is taken so that a load finishing later cannot change which playlist
				// this expansion builds on.
				Playlist basePlaylist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				// A resource id that is left out stays 0, and getStringArray rejects that with
				// Resources.NotFoundException, so callers must supply all four ids.
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;
				if (basePlaylist != null) {
					playlistId = basePlaylist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes the base id and title, and the remaining metadata
							// is copied before build.
							expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = basePlaylist.description;
								expander.url = basePlaylist.url;
								expander.author = basePlaylist.author;
								expander.imageUrl = basePlaylist.imageUrl;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();		
							}
						}
					}
				} else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// A cancel can arrive while tracks are being added, so it is checked only after
				// build returns.
				if (expander != null && expander.isCancelled()) {
					// expansion was cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the static one before the broadcast and
						// before any save.
						currentPlaylist = expandedPlaylist;
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(i);
					}
					// The save runs inside the same intent, so the status moves from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// unable to expand playlist for some other reason
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, and a null current playlist ends as
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the
		// running job at once instead of waiting behind it.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				// cancel loading and expanding
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After stopSelf, onDestroy runs, and it also cancels any loader or expander that
				// is still running or pending.
				stopSelf();
			}
		}
		// The superclass queues every intent, including cancel intents, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}

}
