/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread. It reports each outcome as a local broadcast and persists a status value in shared
 * preferences, so other components can read it through the static helpers. onHandleIntent picks
 * the work by action: a load reads a file and checks its age, an expand builds a new playlist from
 * resource string arrays and can then save it, and a save writes the current playlist. The current
 * playlist lives in a static field shared with callers. Cancel requests arrive through
 * onStartCommand on the main thread, which sets flags that the worker checks after each step.
 */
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1586547665_1402cd0fe1_PlaylistManager extends IntentService
	{
	/**
	 * Set in onCreate, which IntentService runs before any intent reaches onHandleIntent, so every
	 * broadcast helper can rely on it being non-null.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * setStatus keeps it equal to the persisted value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader of the current load or save, so that onDestroy and onStartCommand can mark
	 * it CANCELLED from the main thread.
	 */
	private volatile PlaylistLoader playlistFile;
	private volatile PlaylistExpander playlistExpander; // To cancel expand
	/**
	 * Set only by an ACTION_CANCEL intent in onStartCommand; the load and expand branches check it
	 * before reporting success.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so every service instance and the static getters share it; a successful load or
	 * expand replaces it, and ACTION_SAVE writes it.
	 */
	private static Playlist loadedPlaylist;
	private static final String ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547665_1402cd0fe1.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.";
	private static final String PREFERENCES_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547665_1402cd0fe1.PlaylistManager";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Zero or negative turns the age check off; when the extra is absent, onHandleIntent falls
	 * back to 24 hours (86,400,000 ms).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * Each resource-id extra defaults to 0 when absent.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; // Id of loaded/expanded
																						// playlist
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Only honoured by ACTION_EXPAND, and only when the filename extra is not empty.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * The status is stored under this key as the enum constant's name.
	 */
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Load playlist file, with no age limit.
	 * 
	 * Use static isLoading() to determine if still loading.
	 * 
	 * Response broadcasted comes with BROADCAST_PLAYLIST_LOADED (if successful), BROADCAST_PLAYLIST_NOT_LOADED if
	 * not loaded, or BROADCAST_ERROR if cancelled or no filename given.
	 * Playlist loaded is set to currently-loaded playlist {@link #getCurrentPlaylist()}
	 */
	static Intent createLoadIntent(Context context, String filename)
		{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1586547665_1402cd0fe1_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// 0L disables the age limit, because loadPlaylist compares ages only when maxAgeMillis >
		// 0.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
		}

	/**
	 * Returns the playlist, or null on any failure, after setting status to FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING; a cancelled load returns null and leaves status at LOADING for
	 * the caller to resolve.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
		{
		Playlist playlist = null;
		playlistFile = new PlaylistLoader();
		if (playlistFile != null)
			{
			try
				{
				// Taken before loading, so time spent reading the file does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!playlistFile.isCancelled())
					{
					if (!playlistFile.hasFailed())
						{
						boolean loadIt = true;
						// Example: a file saved 2 hours ago gives an age of 7,200,000 ms, which is
						// within 86,400,000, so it loads; with maxAgeMillis 3,600,000 it would be
						// STALE instead.
						long age = now - playlistFile.timestamp;
						if (maxAgeMillis > 0) // only check age if want to limit by age
							{
							// Negative age happens if clock has gone backwards in time
							if (age < 0 || age > maxAgeMillis)
								{
								loadIt = false;
								setStatus(PlaylistStatus.STALE);
								}
							}
						if (loadIt)
							{
							playlist = playlistFile.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService gets the playlist before onHandleIntent stores it as
							// current and broadcasts it.
							AudioService.onPlaylistLoaded(playlist);
							}
						}
					}
				}
			catch (FileNotFoundException e)
				{
				// This catch must come before IOException because FileNotFoundException is its
				// subclass; only here does the status become NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException e)
				{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return playlist;
		}

	// Currently loaded or expanded playlist
	static Playlist getCurrentPlaylist()
		{
		return loadedPlaylist;
		}

	// Set current playlist
	static void setCurrentPlaylist(Playlist playlist)
		{
		loadedPlaylist = playlist;
		}

	/** Get persisted status. Unknown if none persisted yet */
	static PlaylistStatus getStatus(ContextWrapper context)
		{
		// Reads the persisted value rather than the instance field, so callers can query it
		// without a running service.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
		}

	/** True if saving or expanding playlist. */
	static boolean isBusy(ContextWrapper context)
		{
		PlaylistStatus status = getStatus(context);
		// Busy covers only saving and expanding, not plain loading.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		}

	/** True if expanding playlist. */
	static boolean isExpanding(ContextWrapper context)
		{
		return getStatus(context) == PlaylistStatus.EXPANDING;
		}

	/**
	 * True if loading. This is still true while expanding playlist.
	 */
	static boolean isLoading(ContextWrapper context)
		{
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading as well, as the doc comment says.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		}

	/**
	 * Updates the field and commits to preferences at once, so the static queries see the new
	 * state straight away.
	 */
	private void setStatus(PlaylistStatus savingStatus)
		{
		status = savingStatus;
		putStatus(KEY_STATUS, status);
		}

	public Shoutcastradio_1586547665_1402cd0fe1_PlaylistManager()
		{
		super("Shoutcastradio_1586547665_1402cd0fe1_PlaylistManager");
		}

	/** Name of action for broadcasts */
	public static String getActionPrefix()
		{
		return ACTION_PREFIX;
		}

	/**
	 * Carries the current status name so receivers can tell cancellation from failure; the
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
		{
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

	private void broadcastPlaylistSaved(String filename)
		{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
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
		// Saving is left to run on; loading and expanding get cancelled
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
		// Unlike the loader, the expander is cancelled whatever the current status is.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
		}

	@Override
	protected void onHandleIntent(Intent intent)
		{
		if (intent != null)
			{
			final String action = intent.getAction();
			// Save playlist
			if (ACTION_SAVE.equals(action))
				{
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist, not one passed in the intent; savePlaylist
				// sets SAVING again and then the final status.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				}
			// Load playlist
			else if (ACTION_LOAD.equals(action))
				{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Expire in 24 hours unless set
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000);
				// A null or empty filename goes straight to ERROR_LOADING and an error broadcast,
				// without touching the loader.
				if (filename != null && !"".equals(filename))
					{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Null covers stale, missing, failed and cancelled loads; cancellation is
					// checked first so that it is reported as CANCELLED_LOADING rather than as not
					// loaded.
					boolean failed = playlist == null;

					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()))
						{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						}
					else if (failed)
						{
						Intent notLoaded = new Intent();
						notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING, so receivers can
						// see why nothing loaded.
						notLoaded.putExtra(EXTRA_STATUS, status.name());
						notLoaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoaded);
						return;
						}
					else
						{
						Intent loaded = new Intent();
						loaded.setAction(BROADCAST_PLAYLIST_LOADED);
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced only on success; failures leave the
						// previous one in place.
						loadedPlaylist = playlist;
						loaded.putExtra(EXTRA_FILENAME, filename);
						loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loaded);
						}
					}
				// No filename given
				else
					{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					}
				}
			// Expand playlist
			else if (ACTION_EXPAND.equals(action))
				{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist; its id is kept so failures
				// can still report it.
				Playlist playlist = loadedPlaylist;
				if (playlist != null)
					{
					Playlist createdPlaylist = null;
					String id = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so savePlaylist receives null, rejects it
					// and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled)
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
						}
					else if (playlist != null)
						{
						// If resources are unavailable, createdPlaylist stays null and the request
						// ends in ERROR_EXPANDING.
						Resources resources = getResources();
						if (resources != null)
							{
							// Kept in a field so that it can be cancelled from onDestroy or onStartCommand
							playlistExpander = new PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null)
								{
								String[] filesArray = resources.getStringArray(filesResId);
								String[] titlesArray = resources.getStringArray(titlesResId);
								String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								String[] trackTypesArray = resources.getStringArray(trackTypesResId);
								// The expanded playlist keeps the source playlist's description,
								// author, url and image url.
								playlistExpander.description = playlist.description;
								playlistExpander.author = playlist.author;
								playlistExpander.url = playlist.url;
								playlistExpander.imageUrl = playlist.imageUrl;
								createdPlaylist = playlistExpander.addTracks(filesArray, titlesArray, descriptionsArray,
										trackTypesArray).build();
								}
							}
						}
					// A cancel that arrives during addTracks or build is caught here, before the
					// result is used.
					if (playlistExpander != null && playlistExpander.isCancelled())
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						}
					else
						{
						if (createdPlaylist != null)
							{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist before the current
							// playlist is replaced.
							AudioService.onPlaylistExpanded(createdPlaylist);
							if (createdPlaylist != null)
								{
								Intent expanded = new Intent();
								expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expanded.addCategory(Intent.CATEGORY_DEFAULT);
								// Later saves and expands then work on the expanded playlist
								// rather than the source.
								loadedPlaylist = createdPlaylist;
								expanded.putExtra(EXTRA_PLAYLIST_ID, createdPlaylist.id);
								broadcastManager.sendBroadcast(expanded);
								}
							// Runs after the EXPANDED broadcast, so the final status becomes SAVED
							// or ERROR_SAVING, not EXPANDED.
							if (saveAfterExpanding)
								savePlaylist(createdPlaylist, filename);
							}
						// Failed
						else
							{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
							}
						}
					}
				// No playlist loaded to expand
				else
					{
					// Expanding needs a previously loaded playlist; with none, no playlist id can
					// be reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					}
				}
			else if (ACTION_CANCEL.equals(action))
				{
				// Handled in onStartCommand
				}
			}
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		// Cancel is handled here, as onHandleIntent runs one intent at a time
		if (intent != null)
			{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
				{
				// Set on the main thread, so a request that is already running or queued sees it
				// when it next checks.
				cancelled = true; // so do not start next thing if was already about to
				if (playlistFile != null)
					playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
				}
			}
		// The super call still queues the intent, so ACTION_CANCEL also reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
		}

	/**
	 * A null playlist or a null or empty filename skips the save and falls through to ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
		{
		if (playlist != null && filename != null && !"".equals(filename))
			{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field with a saving loader; because status is SAVING, onDestroy leaves
			// this loader running.
			playlistFile = new PlaylistLoader(playlist);
			if (playlistFile == null)
				return;
			try
				{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Return if saved ok
				broadcastPlaylistSaved(filename);
				return;
				}
			catch (IOException e)
				{
				e.printStackTrace();
				}
			}
		// Failed to save for whatever reason
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached on invalid input or an IOException; the successful path returns before this.
		broadcastError(filename, null);
		}

	private void putStatus(String key, PlaylistStatus value)
		{
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
			{
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null)
				{
				preferencesEditor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the matching broadcast goes out.
				preferencesEditor.commit();
				}
			}
		}
	}
