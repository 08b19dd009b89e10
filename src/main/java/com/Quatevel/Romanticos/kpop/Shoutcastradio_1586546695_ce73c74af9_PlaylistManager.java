/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's progress is held in a status that is kept both in a volatile field and in a private
 * SharedPreferences file, so other components can poll it through the static is… helpers. A load
 * reads a file through Playlist.PlaylistLoader and rejects it when it is too old. It then stores
 * the playlist in the static loadedPlaylist and notifies AudioService and local broadcast
 * listeners. An expand builds a new playlist from loadedPlaylist plus four string-array resources,
 * replaces it, and can then save it. A cancel request is caught in onStartCommand on the main
 * thread, so it can stop the running task while onHandleIntent is busy.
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

public class Shoutcastradio_1586546695_ce73c74af9_PlaylistManager extends IntentService
{
	/**
	 * These constants are assigned in the static block at the end of the class; callers and
	 * receivers must use them rather than literal strings.
	 */
	public static final String ACTION_PREFIX;
	private static final String EXTRA_PREFIX;
	public static final String ACTION_BROADCAST_PREFIX;
	public static final String ACTION_LOAD;
	public static final String ACTION_EXPAND;
	public static final String ACTION_SAVE;
	public static final String ACTION_CANCEL;
	public static final String EXTRA_FILES_RES_ID;
	public static final String EXTRA_TITLES_RES_ID;
	public static final String EXTRA_DESCRIPTIONS_RES_ID;
	public static final String EXTRA_TRACK_TYPES_RES_ID;
	public static final String EXTRA_SAVE_AFTER_EXPANDING;
	private static final String EXTRA_STATUS;
	private static final String PREFS_FILE_NAME;
	private static final String STATUS_SHARED_PREF;
	public static final String EXTRA_FILENAME;
	public static final String EXTRA_PLAYLIST_ID;
	/**
	 * Assigned in onCreate, which the service runs before any onHandleIntent call, so every
	 * broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcastManager;
	static final String ACTION_BROADCAST_PLAYLIST_LOADED;
	static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED;
	static final String ACTION_BROADCAST_PLAYLIST_EXPANDED;
	static final String ACTION_BROADCAST_PLAYLIST_SAVED;
	static final String ACTION_BROADCAST_ERROR;
	/**
	 * Static, so the last loaded or expanded playlist outlives this service instance and is shared
	 * through getLoadedPlaylist and setLoadedPlaylist; expand and save both read from it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader playlistTask;
	/**
	 * Set only by onStartCommand on the main thread; once true it stays true for this instance,
	 * and a new service instance starts with false.
	 */
	private volatile boolean cancelled;
	public static final String EXTRA_MAX_AGE_MILLISECS;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; used when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
	
	public Shoutcastradio_1586546695_ce73c74af9_PlaylistManager()
	{
		super(Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.class.getSimpleName());
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Passes a max age of 0, which turns off the staleness check in loadPlaylist because that
	 * check runs only when maxAgeMS > 0.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable or the loader was cancelled or
	 * failed. When cancelled, status stays LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMS)
	{
		Playlist playlist = null;
		
		try
		{
			// Kept in a field rather than a local so onStartCommand and onDestroy can mark it
			// cancelled from the main thread.
			playlistTask = new Playlist.PlaylistLoader();
			
			if (playlistTask != null)
			{
				final long startTimestamp = System.currentTimeMillis();
				
				playlistTask.load(this, filename);
				// A failed load throws nothing here; only the status records the failure, and the
				// block below is skipped.
				if (playlistTask.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				
				if (!playlistTask.isCancelled() && !playlistTask.hasFailed())
				{
					// Example: with the default one-day limit, a file stamped two days before the
					// start gives ageMS = 172,800,000 > 86,400,000, so the status is STALE and
					// null is returned. A negative age, meaning a timestamp in the future, is also
					// treated as stale.
					final long ageMS = startTimestamp - playlistTask.timestamp;
					
					if (maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS))
					{
						setStatus(PlaylistStatus.STALE);							
					}
					else
					{
						playlist = playlistTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist before onHandleIntent stores it in
						// loadedPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// This catch must stay ahead of the IOException catch because FileNotFoundException is
			// its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e1)
		{	
			e1.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Reads the persisted status, so it works from any context even when the service is not
	 * running. A missing key yields UNKNOWN; stored values are enum names written by saveStatus.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(STATUS_SHARED_PREF))
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_SHARED_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(final Playlist loadedPlaylist)
	{
		Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	/**
	 * With a null saveObject or a null or empty filename, it reports ERROR_SAVING and sends an
	 * error broadcast without writing anything.
	 */
	private void savePlaylist(final Playlist saveObject, final String filename)
	{
		if (saveObject == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);		
		
		// Stored in playlistTask so onDestroy can see it; onDestroy leaves the loader alone while
		// the status is SAVING.
		playlistTask = new Playlist.PlaylistLoader(saveObject);
		
		if (playlistTask != null)
		{
			try
			{
				playlistTask.save(this, filename);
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
	 * The field and the preference are updated together, so in-process reads and readStatus
	 * callers see the same value.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_SHARED_PREF, status);
	}
	
	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(final String sharedPrefKey, final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
		    final SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null)
		    {
			    editor.putString(sharedPrefKey, status.name());
			    // commit writes synchronously on the worker thread, so the new status is on disk
			    // before the next step runs.
			    editor.commit();
		    }
		}
	}
	
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status goes into the intent, so callers must call setStatus before
		// broadcastError to report the right reason.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = Shoutcastradio_1586546695_ce73c74af9_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * An in-progress save is not cancelled, so the file write can finish; a pending or running
	 * expander is cancelled in every case.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistTask != null && (playlistTask.isPending() || playlistTask.isRunning()))
				playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{	
		if (intent == null)
			return;
		
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action))
		{
			// LOADING is set before the filename is validated, so pollers see activity even for
			// requests that fail at once.
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// createLoadIntent supplies 0 here; intents built elsewhere without the extra fall
			// back to one day.
			final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				
				return;
			}
			
			final Playlist playlist = loadPlaylist(filename, maxAgeMS);			
			
			// Checked after the load returns. The expander check covers an expander left from an
			// earlier expand on this same instance.
			if (cancelled || (playlistTask != null && playlistTask.isCancelled() || (expander != null && expander.isCancelled())))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				if (playlist == null)
				{
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status extra tells receivers why nothing was loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				else
				{
					if (playlist != null)
					{
						final Intent i = new Intent();
						i.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast is sent, so a receiver calling
						// getLoadedPlaylist gets this playlist.
						loadedPlaylist = playlist;
						
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			final Playlist playlist = loadedPlaylist;
			
			if (playlist != null)
			{
				Playlist expandedPlaylist = null;
				final String playlistId = playlist.id;
				
				// A missing extra defaults to 0, which is not a valid array resource, so callers
				// must supply all four ids.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// False when the filename is empty or the flag is absent. A null filename passes
				// this check, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else
				{
					if (playlist != null)
					{
						final Resources resources = getResources();
						
						if (resources != null)
						{
							// The expander receives only the id and title; the remaining metadata
							// is copied onto it below.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (expander != null)
							{
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypesObj = resources.getStringArray(trackTypesResId);
								
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.url = playlist.url;
								
								// The four resource arrays are passed together as per-track files,
								// titles, descriptions and types.
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypesObj).build();
							}
						}
					}
				}
				
				// Cancellation is checked after the build, so a build cut short by onStartCommand
				// ends as CANCELLED_EXPANDING rather than as EXPANDED.
				if (!(this.expander != null && this.expander.isCancelled()))
				{
					if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist before loadedPlaylist is replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						final Playlist expandedPlaylistFinal = expandedPlaylist;
						
						if (expandedPlaylistFinal != null)
						{
							final Intent i = new Intent();
							i.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaced before the broadcast is sent, matching the load path, so
							// receivers read the expanded playlist.
							loadedPlaylist = expandedPlaylistFinal;
							
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistFinal.id);
							broadcastManager.sendBroadcast(i);
						}
						
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);					
				}
			}
			else
			{
				// There is no loaded playlist to expand, so the error carries neither a filename
				// nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// savePlaylist sets SAVING again on success, or replaces it with ERROR_SAVING when its
			// inputs are invalid.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// onStartCommand runs on the main thread while the worker may be inside onHandleIntent, so
		// a cancel takes effect at once instead of waiting behind queued requests. stopSelf then
		// asks the system to stop the service, which leads to onDestroy.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (playlistTask != null)
				playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		// The super call still queues the cancel intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Action strings use ACTION_PREFIX, but extras use the separate EXTRA_PREFIX, so the two sets
	 * of keys differ even where the suffixes match.
	 */
	static
	{
		ACTION_PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586546695_ce73c74af9.PlaylistManager.";
		
		EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
		
		ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
		ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
		ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
		ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
		
		ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
		ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
		ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
		ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
		ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
		ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
		
		PREFS_FILE_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586546695_ce73c74af9.PlaylistManager";
		STATUS_SHARED_PREF = "STATUS";

		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
		EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	}

}
