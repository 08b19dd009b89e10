/*
 * Loads, expands and saves one playlist on the IntentService worker thread and reports each result
 * through local broadcasts. Progress is kept in a status field and mirrored into private
 * SharedPreferences, so the static helpers can read it without a service instance. A load or an
 * expansion replaces the static currentPlaylist. Expansion builds on that playlist and a save
 * writes it, so a load or setCurrentPlaylist must come first. A cancel request is handled in
 * onStartCommand on the main thread. It raises flags that the worker thread checks before it
 * broadcasts a result.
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
import com.Quatevel.Romanticos.kpop.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Work intents are handled one at a time on a single worker thread. onStartCommand still runs on
 * the main thread for every intent, which lets a cancel reach the loader or expander while a load
 * or expansion is running.
 */
public class Shoutcastradio_1586547457_10693d8d5e_PlaylistManager extends IntentService {

	/**
	 * Each action and broadcast name starts with the text that getPrefix returns, so other code
	 * can match these names by appending a suffix such as broadcast.ERROR.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND_PLAYLIST = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL_PLAYLIST_OPERATION = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.broadcast.ERROR";
	/**
	 * The extra keys use a shorter prefix than the actions and broadcasts, so getPrefix does not
	 * produce them.
	 */
	private final static String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_FILES_RESOURCE_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RESOURCE_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_PLAYLIST_ID = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.STATUS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The preference file holds one key, "STATUS", which stores a PlaylistStatus constant name.
	 */
	private static final String PREFERENCES_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager";

	/**
	 * Written only through setStatus, so this field and the stored preference change together.
	 * broadcastError reads this field, so setStatus must run before each broadcastError call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * This field is static, so the playlist outlives the service instance, which the system
	 * destroys once its queue is empty. Load and expand replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * onStartCommand sets this on the main thread and the worker thread reads it, which is why it
	 * is volatile. It is never reset, so a cancel affects every later intent this instance
	 * handles.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader most recently created by a load or a save, so that onDestroy and a cancel
	 * can mark it CANCELLED.
	 */
	private volatile PlaylistLoader playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1586547457_10693d8d5e_PlaylistManager() {

		super("Shoutcastradio_1586547457_10693d8d5e_PlaylistManager");
	}

	/**
	 * A max age of 0L makes loadPlaylist skip its age check, so any stored file that loads counts
	 * as FRESH.
	 */
	static Intent createLoadIntent (Context context, String collectionFilename) {

		Intent intent = new Intent(Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.EXTRA_FILENAME, collectionFilename);
		intent.putExtra(Shoutcastradio_1586547457_10693d8d5e_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns the stored playlist, or null on cancel, failure, staleness, a missing file or an IO
	 * error. If the loader reports cancelled without throwing, status stays as the caller left
	 * it. Example: with maxAge 86,400,000 and a file 90,000,000 ms (25 h) old, the
	 * status is STALE.
	 */
	private Playlist loadPlaylist (String collectionFilename, long maxAge) {
		// maxAge in milliseconds

		Playlist loadedCollection = null;

		// The loader is assigned to playlistStore before load starts, so a cancel that arrives
		// during the load can reach it.
		PlaylistLoader collectionFile = playlistStore = new PlaylistLoader();

		if (collectionFile != null){

			try {
				long ts1 = System.currentTimeMillis();
				collectionFile.load(this, collectionFilename);
				if (collectionFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!(collectionFile.isCancelled() || collectionFile.hasFailed())){
					// The start time is taken before the load. If the stored timestamp is later
					// than that time, age is negative and the playlist is reported STALE whenever
					// maxAge is above zero.
					long age = ts1 - collectionFile.timestamp;
					if (maxAge <= 0 || ((age >= 0 && age <= maxAge))){
						loadedCollection = collectionFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, but currentPlaylist is only set
						// later in onHandleIntent, and only when no cancel was seen.
						AudioService.onPlaylistLoaded(loadedCollection);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedCollection;
	}

	/**
	 * Returns UNKNOWN when the key is absent. A stored string that names no constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus (ContextWrapper contextWrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null){
			if (sharedPreferences.contains("STATUS")){
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * The returned text is PREFERENCES_NAME followed by a dot.
	 */
	public static String getPrefix () {

		return "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547457_10693d8d5e.PlaylistManager.";
	}

	static void setCurrentPlaylist (Playlist playlist) {

		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name ends in ERROR_SAVING and an error broadcast
	 * that carries no playlist id.
	 */
	private void savePlaylist (Playlist playlist, String fileName) {

		if (playlist == null || fileName == null || "".equals(fileName)){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces playlistStore. While the status is SAVING, onDestroy leaves this
			// loader alone, so a save in progress is not marked cancelled.
			playlistStore = new PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * The field is set first and then stored, so an error broadcast sent right after this call
	 * carries the same status that the static helpers read.
	 */
	private void setStatus (PlaylistStatus status) {

		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved (String filename) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus (String key, PlaylistStatus status) {

		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null){
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the method
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS is always present. The file name and playlist id extras are added only when
	 * they are non-null, so receivers must allow for either being absent.
	 */
	private void broadcastError (String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist () {

		return currentPlaylist;
	}

	/**
	 * These three helpers read the stored status rather than the field, because their callers hold
	 * only a ContextWrapper and not the service.
	 */
	static boolean isExpanding (ContextWrapper contextWrapper) {

		return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {

		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {

		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate () {

		super.onCreate();

		// onCreate runs before any intent is handled, so every broadcast method can rely on
		// broadcastManager being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy () {

		// The loader is cancelled only when it is pending or running and no save is under way. The
		// expander is cancelled in the same way, whatever the status.
		if (status != PlaylistStatus.SAVING){
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())){
				playlistStore.state = LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()){
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is absent. createLoadIntent
				// always supplies 0L.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24 hr
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel from any of three sources discards a loaded playlist and reports
					// CANCELLED_LOADING. playlistExpander may still hold an expander cancelled
					// during an earlier expansion in this instance.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
							(playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null){
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				Playlist inputPlaylist = null;
				Playlist expandedPlaylist = null;

				// Expansion needs a playlist from an earlier load or from setCurrentPlaylist. If
				// there is none, the result is ERROR_EXPANDING and an error broadcast with no ids.
				inputPlaylist = currentPlaylist;

				if (inputPlaylist != null) {
					int filesResourceId;
					int titlesResourceId;
					int descriptionsResourceId;
					int typesResourceId;
					String exPlaylistId = inputPlaylist.id;
					String collectionFilename;

					// Each resource id defaults to 0 when its extra is missing.
					filesResourceId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					typesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					collectionFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = true;
					// An empty file name turns off saving even if SAVE_AFTER_EXPANDING is true. A
					// null file name still reads the extra, and if that is true, savePlaylist ends
					// in ERROR_SAVING.
					if ("".equals(collectionFilename)){
						saveAfterExpanding = false;
					} else {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel seen here returns before any expander is built, so the later checks
					// do not run.
					if (cancelled){
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else if (inputPlaylist != null){

						Resources resources = getResources();

						if (resources != null){

							// The expander copies the metadata of the input playlist and takes its
							// tracks from four string arrays, one each for files, titles,
							// descriptions and track types.
							playlistExpander = new PlaylistExpander(inputPlaylist.id, inputPlaylist.title);

							if (playlistExpander != null){
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(typesResourceId);
								playlistExpander.description = inputPlaylist.description;
								playlistExpander.author = inputPlaylist.author;
								playlistExpander.url = inputPlaylist.url;
								playlistExpander.imageUrl = inputPlaylist.imageUrl;
								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// The cancel check comes before the success check, so the result of a
					// cancelled expander is discarded even when build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, exPlaylistId);
					} else if (expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast and before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null){
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so the stored status ends as
						// SAVED or ERROR_SAVING, not EXPANDED.
						if (saveAfterExpanding){
							savePlaylist(expandedPlaylist, collectionFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, exPlaylistId);
					}
				}  else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// savePlaylist then sets SAVING again, or sets ERROR_SAVING for invalid input.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL_PLAYLIST_OPERATION.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			// The flags are set here on the main thread so that a load or expansion already
			// running on the worker can see them. stopSelf then leads to onDestroy, which repeats
			// the cancellation for any loader or expander still pending or running.
			if (ACTION_CANCEL_PLAYLIST_OPERATION.equals(action)) {
				cancelled = true;
				if (playlistStore != null){
					playlistStore.state = LoaderState.CANCELLED;
				}
				if (playlistExpander != null){
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent is also queued for onHandleIntent, where its branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
