/*
 * Loads, expands and saves a playlist on an IntentService worker thread, keeps the current
 * playlist in a static field and reports each outcome through local broadcasts. Each load, expand
 * or save request sets a status that is stored both in a volatile field and in private shared
 * preferences, so other components can query it through the static helpers without binding.
 * Loading reads a file and can reject it by age. Expanding builds a new playlist from four
 * string-array resources and can then save it. Cancel requests arrive on the main thread and flag
 * the loader or expander that the worker thread checks.
 */
package com.Quatevel.Romanticos.kpop;

import static com.Quatevel.Romanticos.kpop.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1586547080_60927a7b95_PlaylistManager extends IntentService {
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
	 * it into EXTRA_STATUS, so setStatus must run before those broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile; it
	 * is never reset, so once set it affects every later request handled by this instance.
	 */
	private volatile boolean cancelRequested; // handles the case where we get a cancel request before PlaylistLoader or PlaylistExpander have been instantiated
	/**
	 * Replaced by each load or save on the worker thread and read by onStartCommand and onDestroy
	 * on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static so it outlives the service instance; only a successful load or expand replaces it,
	 * and expand and save read it as their input.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1586547080_60927a7b95_PlaylistManager() {
		// Used to name the worker thread, important only for debugging.
		super("Shoutcastradio_1586547080_60927a7b95_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; a stored string that is not a constant name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null && pref.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == LOADING || status == EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == SAVING || status == EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns null on failure, cancel, stale or missing file, and the caller tells these apart
	 * through the stored status. For example, with maxAgeMillis 86,400,000 a file stamped 25 hours
	 * before the start gives an age of 90,000,000, so it is STALE; a timestamp in the future gives
	 * a negative age and is also STALE. A maxAgeMillis of 0 disables the age check.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) return playlist;
		try {
			long timeLoadStart = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (playlistLoader.hasFailed()) setStatus(ERROR_LOADING);
			// A cancelled load returns null without changing the status, leaving LOADING until
			// onHandleIntent sets CANCELLED_LOADING.
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) return playlist;
			long playlistAge = timeLoadStart - playlistLoader.timestamp;
			if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = playlistLoader.getPlaylist(this);
			setStatus(FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * A null playlist or an empty filename gives ERROR_SAVING and an error broadcast without a
	 * playlist id. Because the status stays SAVING while writing, onDestroy leaves this loader
	 * alone, so a save is not cancelled when the service is destroyed.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) return;

		try {
			playlistLoader.save(this, filename);
			setStatus(SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Always carries the current status name; the filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, final String playlistId) {
		Intent notification = new Intent();
		notification.setAction(ACTION_ERROR);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) notification.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) notification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(notification);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent notification = new Intent();
		notification.setAction(ACTION_PLAYLIST_SAVED);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(notification);
	}

	/**
	 * commit writes the preference synchronously, so getStatus in another component sees the new
	 * value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref == null) return;
		SharedPreferences.Editor editor = pref.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast path uses this manager, so it must be set before any onHandleIntent
		// runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Marks the loader cancelled unless a save is in progress, and cancels the expander, but only
	 * while either is still running or pending.
	 */
	@Override
	public void onDestroy() {
		if (status != SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored without touching the status.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before validation, so isLoading is already true while the filename
			// is checked.
			setStatus(LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the limit is one day, 24*60*60*1000 = 86,400,000 ms.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked before the result, so a cancel wins even over a loaded
			// playlist, which is then neither published nor stored in currentPlaylist.
			if (cancelRequested || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				Intent notification = new Intent();
				notification.setAction(ACTION_PLAYLIST_LOADED);
				notification.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				notification.putExtra(EXTRA_FILENAME, filename);
				notification.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
				broadcastManager.sendBroadcast(notification);
			} else {
				Intent notification = new Intent();
				notification.setAction(ACTION_PLAYLIST_NOT_LOADED);
				notification.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why nothing loaded, for example STALE, NOT_FOUND or
				// ERROR_LOADING.
				notification.putExtra(EXTRA_STATUS, status.name());
				notification.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notification);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(EXPANDING);
			// Expanding works on whatever playlist is current, so a load or setCurrentPlaylist
			// must come first.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			// All four ids must name existing array resources, because getStringArray is called on
			// each of them, and the default of 0 is not a valid resource id.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// True only when the extra is true and the filename is not the empty string; a missing
			// (null) filename still passes here and then makes savePlaylist report ERROR_SAVING.
			final boolean saveWhenExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;
			// An early cancel skips building entirely.
			if (cancelRequested) {
				setStatus(CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) {
				final Resources res = getResources();
				if (res != null) {
					playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (playlistExpander != null) {
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						final Playlist.PlaylistExpander expander = playlistExpander;
						// The metadata is copied onto the expander before build so the expanded
						// playlist keeps the source playlist's description, author and links.
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.url = playlist.url;
						expander.imageUrl = playlist.imageUrl;
						expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel during expansion wins over a built playlist, so nothing is published or
			// saved.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (expandedPlaylist != null) {
				// The status and AudioService are updated before currentPlaylist is replaced and
				// the broadcast is sent.
				setStatus(EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
					Intent notification = new Intent();
					notification.setAction(ACTION_PLAYLIST_EXPANDED);
					notification.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					notification.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
					broadcastManager.sendBroadcast(notification);
				}
				// The save runs after the expanded broadcast, so receivers see PLAYLIST_EXPANDED
				// before PLAYLIST_SAVED or an error.
				if (saveWhenExpanded) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(SAVING);
			final Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
			// savePlaylist.
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true; // in case we get this request before playlistLoader or playlistExpander have been instantiated
				if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * One day in milliseconds; 86,400,000 fits in an int, so the int product does not overflow
	 * before widening to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * The same preference file is used by getStatus and saveStatus, and the status is stored under
	 * KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547080_60927a7b95.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/** Which actions can you ask PlaylistManager to perform */
	private static final String ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547080_60927a7b95.PlaylistManager.";
	/**
	 * Request actions handled by onHandleIntent and, for cancel, by onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/** Broadcasts we can receive from PlaylistManager */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/**
	 * These are sent through LocalBroadcastManager, so only receivers in this process see them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/** Which arguments can we send to PlaylistManager via intent action */
	private static final String EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
	/**
	 * Extra keys use a different prefix from the action names, so senders must use these
	 * constants, not build keys from ACTION_PREFIX.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/** Which arguments will PlaylistManager send back via broadcast */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Sends a max age of 0, which disables the staleness check, so a saved file loads whatever its
	 * age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1586547080_60927a7b95_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
}
