package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1586547906_452761885f_PlaylistManager extends IntentService {
	/** Playlist I/O delegates. */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/** The cached copy of currently loaded playlist object. */
	private static Playlist loadedPlaylist;
	/** Status of the current playlist operation. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Is the current operation cancelled? */
	private volatile boolean cancelled;
	/** Local broadcast manager. */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	// =========================================================================
	/**
	 * Builds and returns an Intent to load playlist given the path to the playlist file.
	 * The intent sets no maximum age.
	 */
	static Intent createLoadIntent(Context context, String path) {
		// Must match the LOAD string compared in onHandleIntent.
		Intent intent = new Intent("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.LOAD",
				null, context, Shoutcastradio_1586547906_452761885f_PlaylistManager.class);
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", path);
		// 0 turns off the age check. Without this extra, onHandleIntent would fall back to
		// 86400000 ms, which is 24 hours.
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	// =========================================================================
	/** Loads the playlist from the file with filename |path|. Doesn't broadcast Load
	 * intents.
	 * If the playlist is older than maxMilliSecs, returns null, otherwise it returns
	 * the loaded playlist.
	 */
	private Playlist loadPlaylist(String path, long maxMilliSecs) {
		// Each call replaces the field, so CANCEL in onStartCommand and onDestroy act only on the
		// most recent loader.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;

		if (loader != null) {
			try {
				// Do a cold load and measure its age.
				long start = System.currentTimeMillis();
				loader.load(this, path);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled read returns null without touching the status, so the caller
				// reports with LOADING still set unless the cancel flags catch it.
				if (loader.isCancelled() || loader.hasFailed()) {
					return playlist;
				}
				// Age of the file at the moment loading started. Example: maxMilliSecs 86400000
				// with a timestamp 90000000 ms before start gives delta 90000000, which is STALE.
				// A timestamp after start gives a negative delta, which also counts as STALE.
				long delta = start - loader.timestamp;
				
				// Is the file too old? Set status to STALE and return null.
				if (maxMilliSecs > 0 && (delta < 0 || delta > maxMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				
				// Finally, read the playlist, set status to FRESH
				// and return the playlist object.
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// Runs before the caller caches the playlist in loadedPlaylist and before the
				// loaded broadcast goes out.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// =========================================================================
	/** Returns status for this context. */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status lives in preferences so static callers can read it without the service
		// instance. The file name must match the one in saveStatus.
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a name that is not a constant. Stored
			// values come from name() in saveStatus, so renaming a constant makes older stored
			// statuses unreadable.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	// =========================================================================
	/** Returns the prefix of the playlist manager's names. */
	public static String getPrefix() {
		// Covers the action, broadcast and preference names. Extra keys use a different prefix and
		// do not start with this one.
		return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.";
	}

	// =========================================================================
	/** Sets the loaded playlist. */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	// =========================================================================
	/** Saves the playlist to |path|. */
	private void savePlaylist(Playlist playlist, String path) {
		// A null playlist, a null path or an empty path all fall through to ERROR_SAVING below.
		if (playlist != null && path != null && !"".equals(path)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}
			try {
				loader.save(this, path);
				setStatus(PlaylistStatus.SAVED);
				// Now broadcast the path to the saved file
				broadcastSaved(path);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If we are here, there is an error
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached for missing input and for an IOException from save.
		broadcastError(path, null);
	}

	// =========================================================================
	/** Sets the status of playlist processing. */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	// =========================================================================
	/** Broadcasts the path to the saved playlist. */
	private void broadcastSaved(String path) {
		Intent intent = new Intent();
		intent.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", path);
		
		broadcastManager.sendBroadcast(intent);
	}

	// =========================================================================
	/** Saves the status of playlist processing. */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so once setStatus returns, getStatus on any thread
				// sees the new value.
				editor.commit();
			}
		}
	}

	// =========================================================================
	/** Broadcasts the error locally. */
	private void broadcastError(String path, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Add the loader status
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", status.name());
		if (path != null)
			intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", path);
		if (playlistId != null)
			intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	// =========================================================================
	/** Get the loaded playlist. */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	// =========================================================================
	/** Checks if the condition is status == EXPANDING. */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		boolean result = (status == PlaylistStatus.EXPANDING);
		return result;
	}

	// =========================================================================
	/** Checks if the condition is status == LOADING or status == EXPANDING. */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	// =========================================================================
	/** Checks if the condition is status == SAVING or status == EXPANDING. */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// =========================================================================
	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast helper uses this field, so none may run before onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	// =========================================================================
	@Override
	public void onDestroy() {
		// A loader that is saving is left running. Only load work is cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				 loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	// =========================================================================
	/**
	 * Creates a playlist manager.
	 */
	public Shoutcastradio_1586547906_452761885f_PlaylistManager() {
		// Names the worker thread that IntentService runs onHandleIntent on.
		super("Shoutcastradio_1586547906_452761885f_PlaylistManager");
	}
	
	// =========================================================================
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// =================================================================
			if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String path = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
				// The 24-hour default applies only when the extra is absent.
				final long maxMilliSecs = intent.getLongExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A valid playlist path must be supplied. If it is null, blank return with an error
				if (path == null || "".equals(path)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
					return;
				}

				Playlist playlist = loadPlaylist(path, maxMilliSecs);

				// If the load was cancelled, report it.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(path, null);
					return;
				}

				// Broadcast if the load process succeeded
				if (playlist != null) {
					// Broadcast the loaded playlist
					broadcastLoadedPlaylist(path, playlist);
				} else {
					// If we are here, there is an error
					Intent intent2 = new Intent();
					intent2.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// This can be STALE, NOT_FOUND or ERROR_LOADING.
					intent2.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS", status.name());
					intent2.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", path);
					
					broadcastManager.sendBroadcast(intent2);
				}

				return;
			}

			// =================================================================
			if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Check the cached copy of the playlist. If it is null,
				// report an error
				Playlist playlist = loadedPlaylist;
				Playlist expanded = null;
				String path = null;
				String listId = null;
				boolean saveAfterExpanding = false;

				if (playlist != null) {
					listId = playlist.id;
					// Get the resources for the different attributes of the
					// track names
					int filesResId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					path = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");
					// An empty path disables saving. A null path keeps the extra's value, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = "".equals(path) ? false : intent.getBooleanExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Is the expansion cancelled?
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						// Expand the playlist
						final Resources r = getResources();

						if (r != null) {
							// Create the expander
							this.expander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);

							if (this.expander != null) {
								final String[] files = r
										.getStringArray(filesResId);
								final String[] titles = r
										.getStringArray(titlesResId);
								final String[] descriptions = r
										.getStringArray(descriptionsResId);
								final String[] trackTypes = r
										.getStringArray(trackTypesResId);
								// Copy the remaining playlist properties to the expander
								expander.description = playlist.description;
								expander.url = playlist.url;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								// Now call expand
								expanded = expander.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// If the expand operation got cancelled return early
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, listId);
					return;
				}

				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Receives the expanded playlist. The cache switches to it below.
					AudioService.onPlaylistExpanded(expanded);
					// Broadcast the expanded playlist
					if (expanded != null) {
						Intent intent1 = new Intent();
						intent1.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// Set the cached loaded playlist to the expanded
						// playlist
						loadedPlaylist = expanded;
						// Add the playlist id to the intent
						intent1.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID",
								expanded.id);

						broadcastManager.sendBroadcast(intent1);
					}
					// Should we save the expanded playlist to a file?
					if (saveAfterExpanding)
						savePlaylist(expanded, path);
				} else {
					// If we are here, there is an error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, listId);
				}

				return;
			}

			// =================================================================
			if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = loadedPlaylist;
				String path = intent.getStringExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, path);
				return;
			}

			// =================================================================
			// Cancelling is handled in onStartCommand.
			if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.CANCEL".equals(action)) {
				// CANCEL is still queued by super.onStartCommand and arrives here after its work
				// was already done.
				return;
			}
		}
	}

	// =========================================================================
	/**
	 * Broadcasts the loaded playlist locally and caches it as the loaded
	 * playlist.
	 */
	private void broadcastLoadedPlaylist(String path, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set the cached loaded playlist to the newly loaded playlist
		loadedPlaylist = playlist;
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME", path);
		// Add the playlist id to the intent
		intent.putExtra("com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	// =========================================================================
	/** Called for every start command received by the service. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		
		// Check if this Intent is null. If that is the case return immediately
		if (intent != null)
			action = intent.getAction();
		else
			return super.onStartCommand(intent, flags, startId);

		// Runs on the main thread before queuing, so it can reach a load or expand that is still
		// running in onHandleIntent.
		if ("com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547906_452761885f.PlaylistManager.action.CANCEL".equals(action)) {
			// Set the cancelled flag
			cancelled = true;
			// Cancel the load or expand operation

			if (this.loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (this.expander != null)
				expander.cancel();
			// Stop the playlist manager service
			this.stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
