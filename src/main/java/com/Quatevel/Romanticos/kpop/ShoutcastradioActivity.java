/*
 * Connects a screen's playlist manager, its track list and playback: onCreate registers for the
 * manager's broadcasts and starts the load, the receiver either redraws the list or requests an
 * expand, and a tap resolves the track before AudioService plays it. Callbacks write back into the
 * package-private errorMessage and info fields, which the player bar, notification and dialog 2
 * read.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every audio screen: lists the tracks of the screen's playlist, kept by its playlist
 * manager, plays the chosen one through AudioService and shows the playing track's info in dialog 2.
 * Tracks that are no stream can be kept for offline play through AudioCacheService, in one cache
 * file per screen; a cached track plays from its file.
 * A screen names its manager through the three playlist hooks and may create its own callbacks.
 * Its resources are named after the screen class: X_activity_title, X_files, X_titles,
 * X_descriptions and X_track_types.
 */
public abstract class ShoutcastradioActivity extends AndromoActivity {
	/**
	 * FILENAME is read back from the load intent under this prefix, so the manager must store it
	 * under the same key or the expand request carries a null filename.
	 */
	private static final String EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
	private static final String CACHE_ACTION_START = "com.Quatevel.Romanticos.kpop.AudioCache.action.START";
	/**
	 * Menu ids checked in onContextItemSelected; any other id falls through to the superclass.
	 */
	private static final int MENU_DOWNLOAD = 10;
	private static final int MENU_CANCEL_DOWNLOAD = 11;
	private static final int MENU_DELETE_DOWNLOAD = 12;

	/**
	 * Set by a resolve listener's onError and read by showingErrors, which toasts it when the
	 * listener changed it during that call.
	 */
	String errorMessage;
	/**
	 * Filled by the track-info callback or no-info runnable, then read by dialog 2,
	 * updateNotification and the player bar.
	 */
	String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
	/**
	 * False from each onTrackResolved until track info arrives; while false the player bar shows
	 * only the item's title.
	 */
	boolean trackInfoReady;

	/**
	 * Kept in the same order as trackTitles, so a list position indexes both.
	 */
	private final List<AudioItem> tracks = new ArrayList<>();
	private ArrayAdapter<String> trackTitles;
	private TextView nowPlaying;
	private Button playStop;
	private Button info;
	/**
	 * Last item passed to play, kept even if resolving fails, so the play button retries it.
	 */
	private AudioItem selectedItem;
	/**
	 * Null while nothing plays; set only once a track has resolved.
	 */
	private AudioItem playingItem;
	/**
	 * May be a local cache path rather than a URL, which is why showTrackInfo checks for an http
	 * prefix.
	 */
	private String playingUrl;
	private Intent loadIntent;
	private String actionPrefix;
	private AudioCacheService cache;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// One cache file per screen class, for example
			// Shoutcastradio_1586546695_ce73c74af9.cache.
			cache = ((ServiceBinder<AudioCacheService>) binder).getService();
			cache.selectCache(ShoutcastradioActivity.this.getClass().getSimpleName() + ".cache");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With no cache, play always resolves and the context menu stays empty.
			cache = null;
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// NOT_LOADED triggers an expand, ERROR a toast, and the other two registered actions,
			// LOADED and EXPANDED, redraw the list from the manager's playlist.
			if ((actionPrefix + "broadcast.PLAYLIST_NOT_LOADED").equals(action))
				expandPlaylist();
			else if ((actionPrefix + "broadcast.ERROR").equals(action))
				Toast.makeText(context, R.string.unable_to_load_playlist, Toast.LENGTH_LONG).show();
			else
				showPlaylist(getCurrentPlaylist());
		}
	};

	/**
	 * Must return an intent whose action ends in action.LOAD, since onCreate cuts that suffix off
	 * to find the broadcast prefix.
	 */
	protected abstract Intent createPlaylistLoadIntent(String filename);

	protected abstract Playlist getCurrentPlaylist();

	protected abstract void setCurrentPlaylist(Playlist playlist);

	/**
	 * Called again for each play, so each resolve gets a listener bound to that item.
	 */
	protected TrackResolver.ResolveListener createResolveListener(AudioItem item) {
		return new ShoutcastradioResolveListener(this, item);
	}

	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioTrackInfoCallback(this, item);
	}

	protected Runnable createNoInfoRunnable(AudioItem item) {
		return new ShoutcastradioNoInfoRunnable(this, item);
	}

	protected Runnable createErrorRunnable() {
		return new ShoutcastradioErrorRunnable(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getScreenResource("activity_title", "string"));
		trackTitles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.track_list);
		list.setAdapter(trackTitles);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes tracks directly because showPlaylist fills tracks and the
				// adapter in step.
				play(tracks.get(position));
			}
		});
		registerForContextMenu(list);
		nowPlaying = (TextView) findViewById(R.id.now_playing);
		playStop = (Button) findViewById(R.id.play_stop);
		playStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops when something plays, otherwise replays the last chosen item; with
				// neither, the tap does nothing.
				if (playingItem != null)
					stop();
				else if (selectedItem != null)
					play(selectedItem);
			}
		});
		info = (Button) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrackInfo();
			}
		});
		updatePlayerUI();

		loadIntent = createPlaylistLoadIntent(getClass().getSimpleName() + ".playlist");
		// For an action X.action.LOAD this keeps X., giving broadcasts such as X.broadcast.ERROR;
		// an action shorter than action.LOAD throws here.
		actionPrefix = loadIntent.getAction().substring(0, loadIntent.getAction().length() - "action.LOAD".length());
		IntentFilter filter = new IntentFilter();
		filter.addAction(actionPrefix + "broadcast.PLAYLIST_LOADED");
		filter.addAction(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction(actionPrefix + "broadcast.PLAYLIST_EXPANDED");
		filter.addAction(actionPrefix + "broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the load starts so the manager's reply broadcast is not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		startService(loadIntent);

		startService(new Intent(CACHE_ACTION_START, null, this, AudioCacheService.class));
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	private int getScreenResource(String name, String type) {
		// getIdentifier returns 0 when no resource has that name.
		return getResources().getIdentifier(getClass().getSimpleName() + "_" + name, type, getPackageName());
	}

	/**
	 * The playlist file is missing or stale: the manager builds the playlist anew from the screen's
	 * string arrays and saves it.
	 */
	private void expandPlaylist() {
		// The template carries only the id, which is the class name, and the screen title; the
		// manager gets it before the EXPAND request.
		Playlist template = new Playlist();
		template.id = getClass().getSimpleName();
		template.title = getTitle().toString();
		setCurrentPlaylist(template);
		Intent expand = new Intent(actionPrefix + "action.EXPAND");
		// Same component as the load intent, so the expand request reaches the same manager.
		expand.setComponent(loadIntent.getComponent());
		// Each id may be 0 if the screen has no array of that name.
		expand.putExtra(EXTRA_PREFIX + "FILES_RES_ID", getScreenResource("files", "array"));
		expand.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", getScreenResource("titles", "array"));
		expand.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", getScreenResource("descriptions", "array"));
		expand.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", getScreenResource("track_types", "array"));
		expand.putExtra(EXTRA_PREFIX + "FILENAME", loadIntent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
		expand.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
		startService(expand);
	}

	private void showPlaylist(Playlist playlist) {
		// Both lists are cleared first; a null playlist leaves them empty.
		tracks.clear();
		trackTitles.clear();
		if (playlist != null) {
			tracks.addAll(playlist.tracks);
			for (AudioItem item : tracks)
				trackTitles.add(item.title);
		}
	}

	private void play(AudioItem item) {
		selectedItem = item;
		// A cached track skips the resolver and showingErrors: the listener gets the file path at
		// once.
		if (cache != null && cache.isCached(item.url))
			createResolveListener(item).onResolved(new ResolvedTrack(cache.getItemPath(item.url)));
		else
			TrackResolver.resolve(item.url, showingErrors(createResolveListener(item)));
	}

	/** Passes both calls on to the screen's listener, then shows the message that it kept. */
	TrackResolver.ResolveListener showingErrors(final TrackResolver.ResolveListener listener) {
		return new TrackResolver.ResolveListener() {
			@Override
			public void onResolved(ResolvedTrack track) {
				listener.onResolved(track);
			}

			@Override
			public void onError(String message, int code) {
				// The earlier message is set aside and the field cleared, so a non-null value
				// afterwards means this call's listener stored it.
				String kept = errorMessage;
				errorMessage = null;
				listener.onError(message, code);
				// Example: a listener that keeps messages only for codes -3 and -1 gets code -2,
				// leaves the field null, and the earlier message is put back without a toast.
				if (errorMessage != null)
					Toast.makeText(ShoutcastradioActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				else
					errorMessage = kept;
			}
		};
	}

	/**
	 * Offers Download, Cancel download or Delete download for a track that is no stream, as its
	 * copy stands.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The long-pressed row's position indexes tracks, as for a click.
		AudioItem item = tracks.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// No menu for shoutcast-type tracks or while the cache is unbound.
		if (cache == null || "shoutcast".equals(item.trackType))
			return;
		CacheItem.Status status = cache.getItem(item.url).status;
		// Checked in order: a cached copy offers delete, a queued or running download offers
		// cancel, and anything else offers download.
		if (cache.isCached(item.url))
			menu.add(Menu.NONE, MENU_DELETE_DOWNLOAD, Menu.NONE, R.string.delete_download);
		else if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING)
			menu.add(Menu.NONE, MENU_CANCEL_DOWNLOAD, Menu.NONE, R.string.cancel_download);
		else
			menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, R.string.download);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The same row position recovers the track whose URL the cache acts on.
		String url = tracks.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position).url;
		if (menuItem.getItemId() == MENU_DOWNLOAD)
			cache.queueDownload(url);
		else if (menuItem.getItemId() == MENU_CANCEL_DOWNLOAD)
			cache.cancelDownload(url);
		else if (menuItem.getItemId() == MENU_DELETE_DOWNLOAD)
			cache.deleteItem(url);
		else
			return super.onContextItemSelected(menuItem);
		return true;
	}

	/**
	 * Has AudioService play the resolved stream of the item.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playingItem = item;
		playingUrl = track.url;
		// Cleared so the previous track's artist is not shown next to this title until info for
		// this track arrives.
		trackInfoReady = false;
		startService(new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
				.putExtra(AudioService.EXTRA_URL, track.url)
				.putExtra(AudioService.EXTRA_TITLE, item.title));
		updatePlayerUI();
	}

	private void stop() {
		playingItem = null;
		playingUrl = null;
		startService(new Intent(AudioService.ACTION_STOP, null, this, AudioService.class));
		updatePlayerUI();
	}

	/**
	 * Shows dialog 3 while the playing stream's metadata is read; a track that is no stream has
	 * none to ask.
	 */
	private void showTrackInfo() {
		if (playingItem == null)
			return;
		// Dialog 3 stays up until the callback, error runnable or no-info runnable removes it.
		showDialog(3);
		// startsWith("http") also matches https; any url not starting with http goes to the
		// no-info runnable.
		if (playingUrl.startsWith("http"))
			TrackInfoLoader.load(playingUrl, createTrackInfoCallback(playingItem), createErrorRunnable());
		else
			runOnUiThread(createNoInfoRunnable(playingItem));
	}

	/**
	 * Drops the old track-info dialog, so that dialog 2 is built anew from the info fields.
	 */
	void clearTrackDialog() {
		// showDialog reuses a dialog once created, so without this dialog 2 would keep the
		// previous track's text.
		removeDialog(2);
	}

	/**
	 * Puts the info fields into the playback notification.
	 */
	void updateNotification() {
		// Artist and album are joined as in joinInfo, for example Band - Album, or only Album if
		// the artist is blank.
		startService(new Intent(AudioService.ACTION_UPDATE, null, this, AudioService.class)
				.putExtra(AudioService.EXTRA_TITLE, infoTitle)
				.putExtra(AudioService.EXTRA_TEXT, joinInfo(" - ", infoArtist, infoAlbum)));
	}

	/**
	 * Refreshes the player bar: the now-playing text, play/stop and the info button.
	 */
	void updatePlayerUI() {
		// Example: title Song and artist Band with info ready give Song - Band; a blank artist or
		// unready info gives Song.
		nowPlaying.setText(playingItem == null ? "" : trackInfoReady && !TextUtils.isEmpty(infoArtist)
				? joinInfo(" - ", playingItem.title, infoArtist) : playingItem.title);
		playStop.setText(playingItem == null ? R.string.play : R.string.stop);
		info.setEnabled(playingItem != null);
	}

	/**
	 * Skips null and empty fields; ("Band", "", "Album") with " - " gives Band - Album, and all
	 * blank gives an empty string.
	 */
	private static String joinInfo(String separator, String... fields) {
		List<String> present = new ArrayList<>();
		for (String field : fields)
			if (!TextUtils.isEmpty(field))
				present.add(field);
		return TextUtils.join(separator, present);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			return progress;
		}
		// Built once from the info fields at creation time; clearTrackDialog forces a rebuild.
		if (id == 2)
			return new AlertDialog.Builder(this)
					.setTitle(infoTitle)
					.setMessage(joinInfo("\n", infoArtist, infoAlbum, infoGenre, infoComment, infoDescription))
					.setPositiveButton(android.R.string.ok, null)
					.create();
		return super.onCreateDialog(id);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.shoutcastradio_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

	@Override
	protected boolean isRootDashboard() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isHiddenActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}

	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getTitle().toString();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Shoutcastradio";
	}
}
