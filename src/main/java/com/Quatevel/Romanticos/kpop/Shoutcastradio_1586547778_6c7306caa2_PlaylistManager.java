/*
 * Loads a playlist file, builds an expanded playlist from four string-array resources, or saves a
 * playlist, and reports each outcome through local broadcasts. Requests run one at a time on the
 * IntentService worker thread in onHandleIntent, while onStartCommand catches CANCEL on the main
 * thread and flags the running loader or expander. Each step is recorded as a PlaylistStatus, both
 * in a field and in SharedPreferences, so static helpers such as readStatus and isLoading can
 * query it from any ContextWrapper. The static sharedPlaylist carries a playlist between requests:
 * load and expand results are stored there, and EXPAND and SAVE read from it, so a load or a
 * setSharedPlaylist call must come first.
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

// An IntentService for loading and saving playlist files.

public class Shoutcastradio_1586547778_6c7306caa2_PlaylistManager extends IntentService {
	/**
	 * Holds the last value given to setStatus. broadcastError and broadcastPlaylistNotLoaded copy
	 * it into EXTRA_STATUS, so setStatus must run before them. It is volatile because onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by every load and save. It is volatile so a cancel arriving on the main thread
	 * reaches the loader the worker is using now.
	 */
	private  volatile Playlist.PlaylistLoader loader;
	/**
	 * Replaced by every expand. The cancel paths in onStartCommand and onDestroy reach it here.
	 */
	private  volatile Playlist.PlaylistExpander expander;
	// broadcaster sends back the results
	private LocalBroadcastManager broadcaster;  
	// cancelled is set when a CANCEL action arrives
	private volatile boolean cancelled;
	// sharedPlaylist is the playlist that will be expanded or saved.
	private static Playlist sharedPlaylist;
	
	/**
	 * The ACTION_ constants below are built from this prefix during static initialisation.
	 */
	public static String getActionPrefix() {
		return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547778_6c7306caa2.PlaylistManager.";
	}
	
	public Shoutcastradio_1586547778_6c7306caa2_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Shoutcastradio_1586547778_6c7306caa2_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses broadcaster, so none of them can run before onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);  
	}
	
	@Override
	public void onDestroy() {
		// Stop any loading or expanding still in progress
		// before destroying service
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/* The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action, so there is nothing to do.
		if (intent == null) {return;}
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With no EXTRA_MAX_AGE_MILLISECS the limit is one day. createLoadIntent passes 0,
			// which turns off the age check in loadPlaylist.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// The result is reported only if neither the service flag nor the loader or expander
			// shows a cancel. A playlist that loads and is then cancelled is reported as a
			// CANCELLED_LOADING error instead.
			if (!cancelled && 
					(loader == null || !loader.isCancelled()) &&
					(expander == null || !expander.isCancelled())
			   ) {
				if (playlist != null) {
					// A null result covers a missing, stale or failed file. The not-loaded
					// broadcast carries the status loadPlaylist set, such as STALE or NOT_FOUND.
					broadcastPlaylistLoaded(playlist, filename);
				} else {
					broadcastPlaylistNotLoaded(filename);
				}
			} else { // cancelled or interrupted
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so every later step works on the same source
				// playlist.
				Playlist sourcePlaylist = sharedPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistID = sourcePlaylist.id;
				// Each of the four ids must name a string array, because expandPlaylist reads all
				// four with getStringArray.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				boolean saveAfterExpanding = false;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename also passes this test, because "".equals(null) is false. If the
				// save flag is set, savePlaylist then rejects the null name with ERROR_SAVING.
				if (! "".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				Playlist playlist;
				// This handles a cancel that arrived before expansion started.
				if (cancelled) { 
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					playlist = null;
					return;
				} else {
					playlist = expandPlaylist(sourcePlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}
				// A cancel during expansion discards the result even when it is not null.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before the broadcast puts it
					// into sharedPlaylist.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist, playlist.id);
					// The save runs after the broadcast, so sharedPlaylist already holds the
					// expanded playlist. The status then moves from EXPANDED to SAVING and on to
					// SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else { 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				} 
			} else
				if (ACTION_SAVE.equals(action)) {
					setStatus(PlaylistStatus.SAVING);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// SAVE writes whatever sharedPlaylist holds; if it is null, savePlaylist
					// reports ERROR_SAVING.
					savePlaylist(sharedPlaylist, filename);
				} else
					if (ACTION_CANCEL.equals(action)) {
						// cancelling is handled in onStartCommand
					}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect while the worker is busy with another request. The cancelled flag is never reset
		// for this service instance. super still queues the CANCEL intent, and onHandleIntent
		// ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {			
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/* All public members of the service must accept an intent and return immediately.
	 * For the Playlist Manager, the intents are ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE
	 * and ACTION_CANCEL, based on user actions. 
	 */
	// ACTIONS:
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD"; 
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND"; 
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	// EXTRAS:
	public static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Some convenient constants:
	public static final long MAX_AGE_MILLISECS = 24L * 3600L * 1000L; // one day, in milliseconds.
	public static final long MAX_AGE_DEFAULT = MAX_AGE_MILLISECS; // by default, playlists older than this are stale.

	// Helper method to create an intent for starting the service. Better to use this
	// convenience method than setting the intent action directly.	
	static Intent createLoadIntent(Context context, String filename) {
		return new Intent(ACTION_LOAD, null, context, Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.class)
		  .putExtra(Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.EXTRA_FILENAME, filename)
		  .putExtra(Shoutcastradio_1586547778_6c7306caa2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
	}
	
	/**
	 * Returns null when the load is cancelled, fails, finds a stale file or finds no file, and
	 * records which case it was in the status. The time is taken before loading, so load time does
	 * not count toward the age. For example, with the one-day limit, a timestamp two days old
	 * gives age 172,800,000 > 86,400,000, so the status is STALE and the result is null. A
	 * timestamp in the future gives a negative age, which is also stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist tempPlaylist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return tempPlaylist;
		}

		try {
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled load leaves the status at LOADING here; onHandleIntent then sets
			// CANCELLED_LOADING.
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (loader.isCancelled() || loader.hasFailed()) {
				return tempPlaylist;
			}
			long age = now - loader.timestamp;
			if (maxAgeMillis > 0) {
				if (age < 0 || age > maxAgeMillis) {
					// file is too old
					setStatus(PlaylistStatus.STALE);
					return tempPlaylist;
				}
			}
			tempPlaylist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
			// AudioService is told before onHandleIntent checks for a cancel, so it receives the
			// playlist even if the load is later reported as cancelled.
			AudioService.onPlaylistLoaded(tempPlaylist);
		} catch (FileNotFoundException ex) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return tempPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename is rejected with ERROR_SAVING. Otherwise the
	 * playlist is wrapped in a new loader, which replaces the loader field, and every outcome is
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
		}

		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Builds a new playlist with the source's id and title from four parallel resource arrays of
	 * urls, titles, descriptions and track types, and copies the source metadata onto it. Returns
	 * null only when no Resources are available.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null; 

		Resources resources = getResources();
		if (resources == null) {
			return expandedPlaylist;
		}

		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (expander == null) {
			return expandedPlaylist;
		}

		String[] urls = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] trackTypes = resources.getStringArray(trackTypesResId);

		// Carries the source metadata over, so the expanded playlist keeps its description, author,
		// url and image url.
		expander.description = playlist.description;
		expander.author = playlist.author;
		expander.url = playlist.url;
		expander.imageUrl = playlist.imageUrl;
		expandedPlaylist = expander.addTracks(urls, titles, descriptions, trackTypes).build();

		return expandedPlaylist;
	}

	private void setStatus(PlaylistStatus status) {
		// The status is kept in the field for this instance's broadcasts and saved under the key
		// "STATUS" for readers in other components.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPref = 
				this.getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547778_6c7306caa2.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref == null) {
			return;
		}
		SharedPreferences.Editor editor = sharedPref.edit();
		if (editor == null) {
			return;
		}
		String statusString = status.name();
		editor.putString(key, statusString);
		// commit writes synchronously on the worker thread, so readStatus sees the new value as
		// soon as setStatus returns.
		editor.commit();
	}

	// readStatus is a static method so calling activities can find out what
	// the playlist status is without querying the IntentService directly. 
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is the result when no status has been saved yet. valueOf expects the stored text
		// to be a PlaylistStatus name, which is what saveStatus writes.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = 
				contextWrapper.getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547778_6c7306caa2.PlaylistManager", Context.MODE_PRIVATE);

		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPref.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			} 
		}
		return status;
	}

	/*
	 * Methods for sending broadcast intents
	 */

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist is stored before sending, so a receiver can call getSharedPlaylist as soon
		// as the broadcast arrives.
		sharedPlaylist = playlist;  // Keep a copy of the playlist in a static field
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	static String getBroadcastPrefix() {
		return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547778_6c7306caa2.PlaylistManager.broadcast."; 
	}

	static final String BROADCAST_ERROR = getBroadcastPrefix() + "ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = getBroadcastPrefix() + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getBroadcastPrefix() + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = getBroadcastPrefix() + "PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = getBroadcastPrefix() + "PLAYLIST_EXPANDED";

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sharedPlaylist = playlist; // Keep a copy of the playlist in a static field
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failures apart by EXTRA_STATUS. The filename and playlist id are added
		// only when they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/*
	 * Inline utility methods
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING is counted as loading too, so this is true for both steps that produce a
		// playlist.
		return  status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return  status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return  status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static void setSharedPlaylist(Playlist playlist) {
		// Lets a caller supply the playlist that a later EXPAND or SAVE request will read.
		sharedPlaylist = playlist;
	}
			
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
}
