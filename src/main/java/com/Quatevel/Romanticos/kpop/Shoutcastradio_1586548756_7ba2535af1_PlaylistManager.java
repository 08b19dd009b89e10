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
 * A background service that handles the following functions, in background
 * threads:
 * 
 * - loading of a playlist from a file
 * 
 * - saving of a playlist to a file
 * 
 * - expanding a playlist from array definitions
 * 
 * Loading and saving are IO operations.
 * 
 * 
 */
public class Shoutcastradio_1586548756_7ba2535af1_PlaylistManager extends IntentService {

	/** A prefix for all action and broadcast constants exposed by this class. */
	private static final String PACKAGE_PREFIX =
		"com.Quatevel.Romanticos.kpop.Shoutcastradio_1586548756_7ba2535af1.PlaylistManager.";

	/** An action specifying a request to load a playlist. */
	public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";

	/**
	 * An action specifying a request to expand a playlist into audio objects.
	 */
	public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";

	/** An action specifying a request to save a playlist. */
	public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";

	/**
	 * An action specifying a request to cancel a pending load, expand or save
	 * request.
	 */
	public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	/**
	 * An intent extra containing string of the filename of the playlist to load
	 * or save.
	 */
	public static final String EXTRA_FILENAME =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";

	/**
	 * An intent extra containing the maximum permissible age of the playlist.
	 * If the playlist is older than this, the load will not succeed.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * An intent extra containing the resource id of string array resource
	 * containing files.
	 */
	public static final String EXTRA_FILES_RES_ID =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * An intent extra containing the resource id of string array resource
	 * containing titles.
	 */
	public static final String EXTRA_TITLES_RES_ID =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * An intent extra containing the resource id of string array resource
	 * containing descriptions.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * An intent extra containing the resource id of string array resource
	 * specifying types of tracks.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** An intent extra containing the id of the playlist that was loaded. */
	public static final String EXTRA_PLAYLIST_ID =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * An intent extra that specifies whether a playlist will be saved to file
	 * after expanding. This value is a boolean.
	 */
	public static final String EXTRA_SAVE_AFTER =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * An intent extra containing the status of the playlist manager's last
	 * operation. This value is a string.
	 */
	public static final String EXTRA_STATUS =
		"com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";

	/** A broadcast action indicating successful playlist load. */
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX +
		"broadcast.PLAYLIST_LOADED";

	/** A broadcast action indicating that playlist was not loaded. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX +
		"broadcast.PLAYLIST_NOT_LOADED";

	/** A broadcast action indicating successful playlist expansion. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX +
		"broadcast.PLAYLIST_EXPANDED";

	/** A broadcast action indicating successful playlist save. */
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX +
		"broadcast.PLAYLIST_SAVED";

	/** A broadcast action indicating an error in the PlaylistManager. */
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX +
		"broadcast.ERROR";

	/** A private preference used to persist the current playlist status. */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * The default maximum age of a loaded playlist: one day.
	 */
	private static final long FRESHNESS_MILLISECS = 1000 * 60 * 60 * 24;

	/**
	 * The current playlist to be expanded or saved.
	 */
	private static Playlist currentPlaylist = null;

	/** The local manager that will broadcast results from playlist requests. */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Whether the current operation was cancelled.
	 * 
	 * When an ACTION_CANCEL intent is received for this PlaylistManager
	 * instance, this flag is set so that the current task will know to abort.
	 */
	private volatile boolean cancelled;

	/** The loader that reads or writes the playlist file. */
	private volatile Playlist.PlaylistLoader loader;

	/** An expander that will expand the playlist. */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The current status of the playlist manager. It is also persisted in the
	 * shared preferences, so that other components can read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Public constructor. */
	public Shoutcastradio_1586548756_7ba2535af1_PlaylistManager() {
		super("Shoutcastradio_1586548756_7ba2535af1_PlaylistManager");
	}

	/**
	 * Creates an Intent that will load a playlist.
	 * 
	 * @param context
	 *            The context that creates the intent.
	 * 
	 * @param filename
	 *            The filename where the playlist is to be found.
	 * 
	 * @return An intent that can be passed to Context.startService(intent).
	 */
	static Intent createLoadIntent(
		Context context, String filename) {

		// Built as an explicit intent, so only this service receives the load request.
		Intent result = new Intent(
			ACTION_LOAD, null, context,
			Shoutcastradio_1586548756_7ba2535af1_PlaylistManager.class);
		result.putExtra(
			EXTRA_FILENAME, filename);
		// A max age of 0 turns the age check off, since loadPlaylist applies it only when
		// maxAgeMillis > 0. The one-day default applies only when this extra is absent.
		result.putExtra(
			EXTRA_MAX_AGE_MILLISECS, 0L);

		return result;
	}

	/** Loads the playlist at the specified path. */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist result = null;

		loader = new Playlist.PlaylistLoader();

		if (loader == null) {
			return result;
		}

		try {
			// The age is measured from the start of the request. With start 100000 and timestamp
			// 40000 the age is 60000, which is stale when the limit is 50000.
			long start = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

			// A cancelled or failed read leaves the result null; a cancelled one leaves the status
			// unchanged, so the caller still sees LOADING.
			if (loader.isCancelled() || loader.hasFailed()) {
				// nothing was loaded; the result stays null
			} else {
				// compute the age of the file, if the request limits the age
				long age = start - loader.timestamp;
				// A negative age means the file timestamp is after the start time, and it is
				// treated as stale as well.
				if (maxAgeMillis > 0 && (
					age < 0 ||
						age > maxAgeMillis)) {
					// The result stays null, so the caller broadcasts PLAYLIST_NOT_LOADED carrying
					// STALE.
					setStatus(PlaylistStatus.STALE);

				} else {
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist before onHandleIntent stores it in
					// currentPlaylist or checks for cancellation.
					AudioService.onPlaylistLoaded(result);
				}
			}
		} catch (FileNotFoundException fnf) {
			// FileNotFoundException is a subclass of IOException, so this handler must stay before
			// the IOException one or NOT_FOUND is never recorded.
			setStatus(PlaylistStatus.NOT_FOUND);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Returns the persisted status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// This must use the same preference file name as saveStatus, or it reads nothing and
		// reports UNKNOWN.
		SharedPreferences prefs =
			contextWrapper.getSharedPreferences(
				PACKAGE_PREFIX, MODE_PRIVATE);

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String status =
				prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws for a string that is not a constant name, so renaming a
			// PlaylistStatus constant breaks values that were already persisted.
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	/** Returns the package prefix for this class. */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	/** Sets the current playlist. */
	static void setCurrentPlaylist(Playlist playlist) {
		// The field is static, so it is shared by every service instance and caller; the expand
		// and save actions read it.
		currentPlaylist = playlist;
	}

	/** Saves the playlist to the specified file. */
	private void savePlaylist(Playlist playlist, String filename) {

		// The status is set before broadcastError because broadcastError copies the status field
		// into the intent.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The field is replaced so that onStartCommand and onDestroy cancel this loader rather
		// than an older one.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
			// SAVED is reached only if save returns without throwing.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/** Updates the current status of the playlist. */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The persisted copy lets the static isLoading, isSaving and isExpanding checks see the
		// status from other components.
		saveStatus(PREF_STATUS, status);
	}

	/** Broadcasts that a playlist was successfully saved. */
	private void broadcastPlaylistSaved(String filename) {
		Intent result = new Intent();
		result.setAction(BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(result);
	}

	/** Persists a status value under the specified key. */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs =
			getSharedPreferences(PACKAGE_PREFIX, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made afterwards sees the new
				// value.
				editor.commit();
			}
		}
	}

	/** Broadcasts a playlist error. */
	private void broadcastError(String filename, String playlistId) {
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must call setStatus before this so that the broadcast carries the reason.
		result.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			result.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(result);
	}

	/**
	 * Returns the current playlist, after a load or expand request has been
	 * processed.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Returns whether the specified context is expanding a playlist. */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/** Returns whether the specified context is loading or expanding a playlist. */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}

	/** Returns whether the specified context is saving or expanding a playlist. */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The broadcast methods depend on this being set in onCreate, before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// stop running tasks when the service is destroyed
		if (status != PlaylistStatus.SAVING) {
			// A loader is not cancelled while the status is SAVING, so a write in progress can
			// finish when the service is destroyed.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = null;

		if (intent == null) {
			return;
		}
		action = intent.getAction();

		// LOAD intent
		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted first, so an empty filename moves from LOADING to
			// ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			Playlist playlist = null;

			String filename = intent.getStringExtra(EXTRA_FILENAME);

			long maxAgeMillis = intent.getLongExtra(
				EXTRA_MAX_AGE_MILLISECS, FRESHNESS_MILLISECS);

			if (filename != null && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAgeMillis);
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// broadcast result if task wasn't cancelled
			if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				// Cancellation takes precedence over a playlist that did load, and currentPlaylist
				// is left unchanged in that case.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);

			} else if (playlist != null) {
				if (playlist != null) {
					Intent result = new Intent();
					result.setAction(BROADCAST_PLAYLIST_LOADED);
					result.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced only after a load that succeeded and was not
					// cancelled.
					currentPlaylist = playlist;
					result.putExtra(EXTRA_FILENAME, filename);
					result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(result);
				}

			} else {
				// if load failed, broadcast that the playlist was not loaded
				Intent result = new Intent();
				result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				result.addCategory(Intent.CATEGORY_DEFAULT);
				// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
				result.putExtra(EXTRA_STATUS, status.name());
				result.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(result);
			}

		// EXPAND intent
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			String playlistId = null;
			int filesResId = 0;
			int titlesResId = 0;
			int descriptionsResId = 0;
			int trackTypesResId = 0;
			boolean saveAfterExpansion = false;
			String filename = null;

			// The static field is read once, so the rest of this branch works on a single
			// template.
			Playlist templatePlaylist = currentPlaylist;
			if (templatePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if (templatePlaylist != null) {
				playlistId = templatePlaylist.id;

				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test. The later savePlaylist call then rejects it
				// with ERROR_SAVING.
				saveAfterExpansion = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);
			}

			// if the expansion process was cancelled by caller, skip the
			// expansion
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, templatePlaylist.id);
				return;
			} else {
				if (templatePlaylist != null) {
					// get resources
					Resources resources = getResources();
					if (resources == null) {
						// handled below
					} else {
						// The expander is kept in a field so that onStartCommand and onDestroy can
						// cancel it while it runs.
						expander = new Playlist.PlaylistExpander(
							templatePlaylist.id, templatePlaylist.title);

						if (expander != null) {

							// read configuration data from resources
							String[] files =
								resources.getStringArray(filesResId);
							String[] titles =
								resources.getStringArray(titlesResId);
							String[] descriptions =
								resources.getStringArray(
									descriptionsResId);
							String[] trackTypes =
								resources.getStringArray(trackTypesResId);

							// pass configuration data into expander
							expander.description = templatePlaylist.description;
							expander.author = templatePlaylist.author;
							expander.url = templatePlaylist.url;
							expander.imageUrl = templatePlaylist.imageUrl;

							playlist = expander.addTracks(
								files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
			}

			// if the expansion process was cancelled by client, return
			// result immediately
			if (expander != null && expander.isCancelled()) {
				// A cancelled expansion returns before currentPlaylist is replaced and before any
				// save.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			// if expansion worked, update main playlist
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the expanded playlist before currentPlaylist changes.
				AudioService.onPlaylistExpanded(playlist);

				if (playlist != null) {
					Intent result = new Intent();
					result.setAction(BROADCAST_PLAYLIST_EXPANDED);
					result.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(result);
				}

				// save the playlist if requested
				if (saveAfterExpansion) {
					// savePlaylist moves the status through SAVING to SAVED or ERROR_SAVING, so
					// EXPANDED is not the final persisted value.
					savePlaylist(playlist, filename);
				}

			// if expansion didn't work, return result;
			// we don't want to lose existing data by
			// updating main playlist with a null one.
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		// SAVE intent
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = null;

			// This saves whatever the last load or expand left behind; null ends in ERROR_SAVING.
			playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(playlist, filename);

		} else if (ACTION_CANCEL.equals(action)) {
			// noop -- handled in onStartCommand() below
		}
	}

	/** Handles an ACTION_CANCEL intent on the service's main thread. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;

		if (intent != null) {
			action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker, so this volatile flag reaches the running task.
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the expander, and the loader too
				// unless the status is SAVING.
				stopSelf();
			}
		}
		// The cancel intent is still queued for the worker, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
