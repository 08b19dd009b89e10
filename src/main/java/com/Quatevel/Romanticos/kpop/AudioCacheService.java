/*
 * Keeps an in-memory map of audio items (an AudioCacheMap) for the currently selected cache file.
 * It hands the actual work to other services: FileDownloader, AudioCacheSaver, AudioCacheLoader,
 * AudioCacheUpdater and FileDeleteTask. It learns their outcomes through local broadcasts caught
 * by four inner receivers, updates item statuses, and re-broadcasts its own events. Commands
 * arrive either as start intents in onStartCommand or as direct calls on the bound service. While
 * downloads run, a foreground notification is shown; when the last one ends, the cache is saved if
 * it changed. The static registry, the current map and filename, and the single-slot saving and
 * loading markers are shared by all these paths.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheService {

    /**
     * An empty string means "no file". startLoader and startSaver reject empty names, so an empty
     * marker never matches a real filename in the equals checks below.
     */
    public AudioCacheService() {
        currentFilename = "";
        pendingFilename = "";
    }

    /**
     * The value passed as the size argument to every AudioCacheMap this class constructs.
     */
    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Matched in onStartCommand. START and SET_ITEM are accepted there but do nothing.
     */
    private static final String ACTION_DOWNLOAD = "com.Quatevel.Romanticos.kpop.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.Quatevel.Romanticos.kpop.AudioCache.action.DELETE";
    private static final String ACTION_SET_ITEM = "com.Quatevel.Romanticos.kpop.AudioCache.action.SET_ITEM";
    private static final String ACTION_START = "com.Quatevel.Romanticos.kpop.AudioCache.action.START";
    private static final String ACTION_SAVE_CACHE = "com.Quatevel.Romanticos.kpop.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = "com.Quatevel.Romanticos.kpop.AudioCache.action.LOAD_CACHE";

    /**
     * Sent only through LocalBroadcastManager, so only receivers in this app process see them.
     */
    private static final String BROADCAST_DOWNLOADED = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.DOWNLOADED";
    private static final String BROADCAST_DOWNLOADING = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.DOWNLOADING";
    private static final String BROADCAST_CANCELLED = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.CANCELLED";
    private static final String BROADCAST_DELETED = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.DELETED";
    private static final String BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.ERROR";
    private static final String BROADCAST_SAVED = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.SAVED";
    private static final String BROADCAST_LOADED = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.LOADED";
    private static final String BROADCAST_STATUS_CHANGE = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * Sent by downloadItem when the item is already flagged cached and its file still exists on
     * disk.
     */
    private static final String BROADCAST_ALREADY_IN_CACHE = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * The receivers registered in onCreate filter on exactly these action strings. A helper
     * broadcast under any other string is never delivered to this service.
     */
    private static final String DOWNLOADER_ACTION_CANCEL = "com.Quatevel.Romanticos.kpop.FileDownloader.action.CANCEL";
    private static final String DOWNLOADER_BROADCAST_DOWNLOADED = "com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.DOWNLOADED";
    private static final String DOWNLOADER_BROADCAST_DOWNLOADING = "com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.DOWNLOADING";
    private static final String DOWNLOADER_BROADCAST_PROGRESS = "com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.PROGRESS";
    private static final String DOWNLOADER_BROADCAST_CANCELLED = "com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.CANCELLED";
    private static final String DOWNLOADER_BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.ERROR";

    private static final String SAVER_BROADCAST_SAVED = "com.Quatevel.Romanticos.kpop.AudioCacheSaver.broadcast.SAVED";
    private static final String SAVER_BROADCAST_CANCELLED = "com.Quatevel.Romanticos.kpop.AudioCacheSaver.broadcast.CANCELLED";
    private static final String SAVER_BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.AudioCacheSaver.broadcast.ERROR";

    private static final String LOADER_BROADCAST_LOADED = "com.Quatevel.Romanticos.kpop.AudioCacheLoader.broadcast.LOADED";
    private static final String LOADER_BROADCAST_FILE_NOT_FOUND = "com.Quatevel.Romanticos.kpop.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String LOADER_BROADCAST_CANCELLED = "com.Quatevel.Romanticos.kpop.AudioCacheLoader.broadcast.CANCELLED";
    private static final String LOADER_BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.AudioCacheLoader.broadcast.ERROR";

    private static final String UPDATER_ACTION_SET_DOWNLOADED = "com.Quatevel.Romanticos.kpop.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String UPDATER_BROADCAST_SAVED = "com.Quatevel.Romanticos.kpop.AudioCacheUpdater.broadcast.SAVED";
    private static final String UPDATER_BROADCAST_CANCELLED = "com.Quatevel.Romanticos.kpop.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String UPDATER_BROADCAST_ERROR = "com.Quatevel.Romanticos.kpop.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Extra keys shared with the helper services. EXTRA_FILE carries an item for status changes.
     * It carries an error text for downloader errors and an empty string from broadcastError.
     */
    private static final String EXTRA_FROM_URI = "com.Quatevel.Romanticos.kpop.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.Quatevel.Romanticos.kpop.extra.TO_PATH";
    private static final String EXTRA_FILENAME = "com.Quatevel.Romanticos.kpop.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.Quatevel.Romanticos.kpop.extra.STATUS";
    private static final String EXTRA_FILE = "com.Quatevel.Romanticos.kpop.extra.FILE";
    private static final String EXTRA_OVERWRITE = "com.Quatevel.Romanticos.kpop.extra.OVERWRITE";
    private static final String EXTRA_ACCEPT_HEADER = "com.Quatevel.Romanticos.kpop.extra.ACCEPT_HEADER";
    private static final String EXTRA_ERROR_MESSAGE = "com.Quatevel.Romanticos.kpop.extra.ERROR_MESSAGE";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.Quatevel.Romanticos.kpop.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.Quatevel.Romanticos.kpop.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_AUTOPLAY = "com.Quatevel.Romanticos.kpop.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.Quatevel.Romanticos.kpop.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_ONLY_IF_CHANGED = "com.Quatevel.Romanticos.kpop.extra.ONLY_IF_CHANGED";
    private static final String EXTRA_TIMESTAMP = "com.Quatevel.Romanticos.kpop.extra.TIMESTAMP";
    private static final String EXTRA_MERGE_AND_DELETE = "com.Quatevel.Romanticos.kpop.extra.MERGE_AND_DELETE";
    private static final String EXTRA_KEY = "com.Quatevel.Romanticos.kpop.extra.KEY";
    private static final String EXTRA_PATH = "com.Quatevel.Romanticos.kpop.extra.PATH";
    private static final String EXTRA_PROGRESS_BYTES = "com.Quatevel.Romanticos.kpop.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.Quatevel.Romanticos.kpop.extra.TOTAL_BYTES";

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Only one save is tracked at a time. Setting it blocks a repeat save of the same name in
     * startSaver, and only a saver broadcast naming this file is acted on.
     */
    private String savingFilename;

    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the file being loaded by startLoader. The loader receiver acts on cancel, not-found
     * and error results only when they name this file.
     */
    private String loadingFilename;

    private AudioCacheUpdaterReceiver updaterReceiver;

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * When non-empty after a save ends (saved, cancelled or error), the saver receiver starts
     * loading this file and then clears it.
     */
    private String pendingFilename;
    /**
     * Name under which the current map is saved. Each download is tagged with it, so results can
     * be matched to the right cache file after a switch.
     */
    private String currentFilename;

    /**
     * Preferences file holding the notfound_ flags written by markNotFound.
     */
    private static final String SHARED_PREFS = "AudioCacheService";
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Static, so it outlives each service instance. startSaver registers a map here under its
     * filename before starting the saver, and the loader receiver looks up loaded maps here by
     * name.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Stamped by every status change and every applied load. It is compared against lastSaveTime
     * to decide whether a save is needed.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Captured when a save starts and copied to lastSaveTime only on SAVED. Example: save starts
     * at 1500, a change lands at 1600, SAVED arrives at 2000. lastSaveTime becomes 1500, which is
     * below 1600, so the cache still counts as unsaved.
     */
    private long savingTime;

    /**
     * Items with a download in flight. Set back to null whenever it becomes empty, so every reader
     * checks for null first.
     */
    private Set<String> pendingUrls;
    /**
     * Raised once per started download. Each finished, cancelled or failed download counted here
     * lowers it; it is clamped at zero. Reaching zero triggers a save and drops the foreground
     * notification.
     */
    private int activeDownloads;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * An empty or null name is ignored. A null map removes the entry for that name. The registry
     * itself is created on the first real call.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (caches == null) {
            caches = new ConcurrentHashMap<>();
        }
        if (cache != null) {
            caches.put(filename, cache);
        } else {
            caches.remove(filename);
        }
    }

    /**
     * Returns null for an empty name, or before anything has been registered.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename == null || filename.length() <= 0 || caches == null) {
            return null;
        }
        return caches.get(filename);
    }

    /**
     * Turns AudioCacheMap delete results into local broadcasts. A failure becomes an error
     * broadcast carrying a localized message with the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {

        @Override
        public final void onDelete(String fromUri, String toPath, boolean deleted) {
            if (deleted) {
                broadcastDeleted(fromUri, toPath);
            } else {
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Every status change stamps lastChangeTime, so any change marks the cache dirty. It is then
     * re-broadcast with the status enum name, and passed on to the listener field if one is set.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String item, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_STATUS_CHANGE);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILE, item);
            localBroadcastManager.sendBroadcast(broadcastIntent);
            if (listener != null) {
                listener.onStatusChanged(item, status);
            }
        }
    };

    /**
     * Each call raises the counter. Repeated startForeground calls with the same id keep one
     * notification and replace its content.
     */
    private void startDownloadForeground(Notification notification) {
        activeDownloads += 1;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * ArraySet ignores duplicates, so adding an item twice leaves one entry.
     */
    private void addPendingDownload(String item) {
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(item);
    }

    /**
     * A request for the file already loading is dropped. The loader is started without the merge
     * flag, so its result goes through the plain load branch of the loader receiver.
     */
    final void startLoader(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (filename.equals(loadingFilename)) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        loadingFilename = filename;
        startService(intent);
        // Starting the load here satisfies a queued pending load for the same file, so the saver
        // receiver will not load it a second time.
        if (filename.equals(pendingFilename)) {
            pendingFilename = "";
        }
    }

    /**
     * This and the following setters and getters fall back to a no-op or an empty value while
     * cache is null, which is the state after onDestroy.
     */
    public final void setProgress2(String item, int progress) {
        if (cache != null) {
            cache.setProgress(item, progress);
        }
    }

    public final void setProgressStatus(String item, int progress, CacheItem.Status status) {
        if (cache != null) {
            cache.setProgressStatus(item, progress, status);
        }
    }

    public final void setStatus(String item, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(item, status);
        }
    }

    /**
     * One builder is created lazily and reused. Text and progress set on it persist into later
     * builds until overwritten. Its channel id must match the channel created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private static final String KEY_PREFIX_NOT_FOUND = "notfound_";

    /**
     * Once set, loadCacheFile skips this filename for good, since nothing here clears the flag.
     * apply writes asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(KEY_PREFIX_NOT_FOUND + filename, true);
        editor.apply();
    }

    /**
     * Always saves the current map, whatever file it came from, under the given name.
     */
    private void saveCache(String filename) {
        startSaver(filename, cache);
    }

    /**
     * An empty name, a null map or a save already running for this name stops the call. The map is
     * registered before the saver starts, so getCache returns it under that name.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cache == null) {
            return;
        }
        if (filename.equals(savingFilename)) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(filename, cache);
        intent.putExtra(EXTRA_FILENAME, filename);
        savingFilename = filename;
        savingTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * With no map registered for filename, a fresh empty map becomes current and a load is
     * started; the previous map is not merged in this branch. With a registered map, it takes over
     * both listeners. If merge is set and it is a different object, the current entries are merged
     * into it before it becomes current.
     */
    private void switchCache(String filename, boolean merge) {
        final AudioCacheMap oldCache = getCache(filename);
        if (oldCache == null) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            cache.statusListener = statusListener;
            registerCache(filename, cache);
            startLoader(filename);
        } else {
            oldCache.deleteListener = deleteListener;
            oldCache.statusListener = statusListener;
            if (merge && cache != null) {
                if (oldCache != cache) {
                    oldCache.mergeFrom(cache);
                }
            }
            cache = oldCache;
        }
        currentFilename = filename;
    }

    /**
     * Assigned in onCreate. Every broadcast helper and receiver registration depends on it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Each bind gets a new binder wrapping this instance. Because onUnbind returns true, the
     * system calls onRebind for later binds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioCacheService>(this);
    }

    final void broadcastDownloaded(String item, String file) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, item);
        intent.putExtra(EXTRA_TO_PATH, file);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String item, String file) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, item);
        intent.putExtra(EXTRA_TO_PATH, file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike broadcastError, this names the item in EXTRA_FILE and sends the text under
     * EXTRA_ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String item, String message) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, item);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * localBroadcastManager must be set first, because the receiver registrations below and every
     * broadcast use it. NetworkUtil is initialised here before downloadItem or deleteItem query
     * it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtil.init(this);
        // A static field, so the directory applies to every AudioCacheMap, including ones built
        // later by switchCache.
        AudioCacheMap.directory = new File(getFilesDir(), "audio").getPath();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O, notifications need a channel. This one is low importance, hidden on the
        // lock screen, and has no badge, light or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The field initializer has already built a map. A new one is made here only if the field
        // holds the shared EMPTY instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }
        // The field initializer attaches only the delete listener, so the status listener is
        // attached here.
        cache.statusListener = statusListener;
        // Each receiver is built and registered once per instance. Clearing the matching filename
        // marker here means no stale save or load blocks a first request.
        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter(DOWNLOADER_BROADCAST_DOWNLOADED);
            filter.addAction(DOWNLOADER_BROADCAST_DOWNLOADING);
            filter.addAction(DOWNLOADER_BROADCAST_PROGRESS);
            filter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
            filter.addAction(DOWNLOADER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            final IntentFilter filter = new IntentFilter(SAVER_BROADCAST_SAVED);
            filter.addAction(SAVER_BROADCAST_CANCELLED);
            filter.addAction(SAVER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter(LOADER_BROADCAST_LOADED);
            filter.addAction(LOADER_BROADCAST_FILE_NOT_FOUND);
            filter.addAction(LOADER_BROADCAST_CANCELLED);
            filter.addAction(LOADER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            final IntentFilter filter = new IntentFilter(UPDATER_BROADCAST_SAVED);
            filter.addAction(UPDATER_BROADCAST_CANCELLED);
            filter.addAction(UPDATER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no helper result reaches a service being torn down.
     * savingFilename is reset before saveCurrentCache, so a save of the current file is not
     * skipped as a duplicate.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCurrentCache();
        // The map may stay reachable through the static registry after startSaver. Detaching its
        // listeners stops it from calling back into this destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    /**
     * Both times are wall-clock milliseconds. Example: a change at 1000 and a save started at 1500
     * give false; a further change at 2000 gives true. A change in the same millisecond as the
     * save's start does not count.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves under currentFilename. Nothing is saved when no change has been stamped since the last
     * completed save.
     */
    private void saveCurrentCache() {
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cache);
        }
    }

    final boolean isPendingDownload(String item) {
        return pendingUrls != null && item != null && pendingUrls.contains(item);
    }

    private void broadcastAlreadyInCache(String item, String file) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, item);
        intent.putExtra(EXTRA_TO_PATH, file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles loader results in two modes chosen by EXTRA_MERGE_AND_DELETE. Merge mode imports
     * another file into the current one through loadCacheFile. Plain mode applies a load of the
     * current file started by startLoader.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (LOADER_BROADCAST_LOADED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename == null || filename.length() <= 0) {
                    return;
                }
                // Merge mode ignores loadingFilename, since loadCacheFile never sets it. Only a
                // loaded map for a file other than the current one is imported.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    if (filename != null && filename.length() > 0) {
                        if (!(filename.equals(currentFilename))) {
                            final AudioCacheMap loadedCache = getCache(filename);
                            if (loadedCache != null) {
                                if (loadedCache != null) {
                                    loadedCache.deleteListener = deleteListener;
                                    loadedCache.statusListener = statusListener;
                                    // The loaded map absorbs the current entries and then becomes
                                    // current, registered under the current filename. The imported
                                    // file's items now live with the current file.
                                    if (loadedCache != cache) {
                                        if (cache != null) {
                                            loadedCache.mergeFrom(cache);
                                        }
                                    }
                                    cache = loadedCache;
                                    registerCache(currentFilename, cache);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The imported file is deleted in the background
                                // once its contents are merged.
                                final File cacheFile = getFileStreamPath(filename);
                                final String cacheFilePath = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            // the merged cache file is no longer needed, the result is ignored
                                        }
                                    }).execute(cacheFilePath);
                                }
                                // Marking the imported file not found and dropping its registry
                                // entry stop loadCacheFile from importing it again. The new change
                                // time makes the next save write the merged result.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0) {
                                    if (caches != null) {
                                        caches.remove(filename);
                                    }
                                }
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    }
                } else {
                    // A load result is applied only if the file is still current. Otherwise it is
                    // discarded, but the loading slot is freed either way.
                    if (filename.equals(currentFilename)) {
                        switchCache(filename, true);
                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                    }
                    loadingFilename = "";
                }
            } else if (LOADER_BROADCAST_CANCELLED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if (LOADER_BROADCAST_FILE_NOT_FOUND.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // In merge mode a missing file is only flagged, so later loadCacheFile calls skip
                // it. No error is broadcast.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if (LOADER_BROADCAST_ERROR.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Errors from merge-mode loads are dropped silently.
                if (!intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Generic error with an empty EXTRA_FILE and no message extra.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }


    final void broadcastLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Field initializers run in textual order, so deleteListener is already assigned when this map
     * is built. The status listener is attached in onCreate.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);

    /**
     * Each result carries the cache filename the download was started for. A result is applied to
     * the current map when that name is current, or when the map already holds the item.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        public FileDownloaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            final boolean onCurrentCache = (filename != null && filename.equals(currentFilename));
            // A plain if, separate from the else-if chain below. Only one action can match, so at
            // most one branch runs.
            if (DOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_FROM_URI);
                if (item != null && item.length() > 0) {
                    if (onCurrentCache || cache.hasItem(item)) {
                        final String file = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setStatus(item, CacheItem.Status.DOWNLOADING);
                        // Also records downloads started outside downloadItem, such as those for
                        // another cache file that this map knows. For downloads this service
                        // started, the set already holds the item.
                        addPendingDownload(item);
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_DOWNLOADING);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_FROM_URI, item);
                        broadcastIntent.putExtra(EXTRA_TO_PATH, file);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            if (DOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_FROM_URI);
                if (item != null && item.length() > 0) {
                    if (onCurrentCache || cache.hasItem(item)) {
                        final String file = intent.getStringExtra(EXTRA_TO_PATH);
                        // Setting the flag before the status means listeners reacting to
                        // DOWNLOADED already see the item as cached.
                        cache.setCacheFlag(item, true);
                        cache.setStatus(item, CacheItem.Status.DOWNLOADED);
                        if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                            final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Ignore
                                }
                            }
                        }
                        // Must be computed before the item is removed from pendingUrls, because
                        // afterwards isPendingDownload would return false.
                        boolean count = onCurrentCache || isPendingDownload(item);
                        if (pendingUrls != null) {
                            pendingUrls.remove(item);
                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        broadcastDownloaded(item, file);
                        // Example: two downloads started give activeDownloads 2. The first
                        // DOWNLOADED leaves 1 and the notification stays. The second brings it to
                        // 0, which saves the cache and removes the notification.
                        if (count) {
                            activeDownloads -= 1;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                    // downloads made for another cache file are recorded in that file by AudioCacheUpdater
                    if (!onCurrentCache) {
                        // When the current map also knows the item, both this hand-off and the
                        // block above run for the same result. The updater is given all the
                        // original extras plus the key and path, and reports back through
                        // AudioCacheUpdaterReceiver.
                        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (filename != null && !filename.isEmpty()
                                && item != null && !item.isEmpty()
                                && toPath != null && !toPath.isEmpty()) {
                            final Intent serviceIntent = new Intent(
                                    UPDATER_ACTION_SET_DOWNLOADED,
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class
                            );
                            if (intent != null) {
                                serviceIntent.putExtras(intent.getExtras());
                            }
                            serviceIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
                            serviceIntent.putExtra(EXTRA_KEY, item);
                            serviceIntent.putExtra(EXTRA_PATH, toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
                        }
                    }
                }
            } else if (DOWNLOADER_BROADCAST_PROGRESS.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_FROM_URI);
                if (item != null && item.length() > 0) {
                    if (onCurrentCache || cache.hasItem(item)) {
                        // Both byte counts are cast to int for the notification's progress bar.
                        final long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                        final long size = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // Only the last path segment is shown. Example: "/x/audio/track.mp3" gives
                        // "track.mp3". Backslash is tried only when there is no forward slash.
                        String baseFilename = "";
                        if (path != null) {
                            baseFilename = path;
                            int slashPos = baseFilename.lastIndexOf('/');
                            if (slashPos < 0)
                                slashPos = baseFilename.lastIndexOf('\\');
                            if (slashPos >= 0)
                                baseFilename = baseFilename.substring(slashPos + 1);
                        }
                        Notification notification = getNotificationBuilder()
                                .setContentText(baseFilename)
                                .setProgress((int) size, (int) progress, false)
                                .build();
                        // Reuses the foreground notification id, so progress replaces that
                        // notification's content instead of adding a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if (DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_FROM_URI);
                if (item != null && item.length() > 0) {
                    if (onCurrentCache || cache.hasItem(item)) {
                        cache.setStatus(item, CacheItem.Status.CANCELLED);
                        // Only downloads counted by this service lower activeDownloads, keeping
                        // the counter in step with the foreground notification.
                        if (onCurrentCache || isPendingDownload(item)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(item);
                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads -= 1;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if (DOWNLOADER_BROADCAST_ERROR.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_FROM_URI);
                if (item != null && item.length() > 0) {
                    if (onCurrentCache || cache.hasItem(item)) {
                        cache.setStatus(item, CacheItem.Status.ERROR);
                        // Here the error text goes into EXTRA_FILE with no item. Without a text,
                        // the generic broadcastError is sent.
                        final String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if (errorMessage != null && errorMessage.length() > 0) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ERROR);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_FILE, errorMessage);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            broadcastError();
                        }
                        if (onCurrentCache || isPendingDownload(item)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(item);
                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads -= 1;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that belonged to another cache file. Only
     * items still in pendingUrls affect the counter and the foreground state.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        public AudioCacheUpdaterReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (UPDATER_BROADCAST_SAVED.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_KEY);
                if (item == null || item.length() <= 0) {
                    return;
                }
                final String file = intent.getStringExtra(EXTRA_PATH);
                // Autoplay fires on a saved result whether or not the item is pending here.
                if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                    final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // Ignore
                        }
                    }
                }
                if (isPendingDownload(item)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(item);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }
                    broadcastDownloaded(item, file);
                    activeDownloads -= 1;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                        return;
                    } else {
                        return;
                    }
                }
                // Reached only for items not pending here. The download is still announced, but
                // the counter and foreground state stay untouched.
                broadcastDownloaded(item, file);
            } else if (UPDATER_BROADCAST_CANCELLED.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_KEY);
                if (item == null || item.length() <= 0) {
                    return;
                }
                // Cancel and error results matter here only for pending items, whose counted
                // download must be released.
                if (!isPendingDownload(item)) {
                    return;
                }
                if (pendingUrls != null) {
                    pendingUrls.remove(item);
                    if (pendingUrls.isEmpty()) {
                        pendingUrls = null;
                    }
                }
                activeDownloads -= 1;
                if (activeDownloads <= 0) {
                    activeDownloads = 0;
                    saveCurrentCache();
                    stopForeground(true);
                }
            } else if (UPDATER_BROADCAST_ERROR.equals(action)) {
                final String item = intent.getStringExtra(EXTRA_KEY);
                if (item == null || item.length() <= 0) {
                    return;
                }
                if (!isPendingDownload(item)) {
                    return;
                }
                if (pendingUrls != null) {
                    pendingUrls.remove(item);
                    if (pendingUrls.isEmpty()) {
                        pendingUrls = null;
                    }
                }
                activeDownloads -= 1;
                if (activeDownloads <= 0) {
                    activeDownloads = 0;
                    saveCurrentCache();
                    stopForeground(true);
                }
            }
        }
    }

    /**
     * Only results for the save recorded in savingFilename are acted on. Saved, cancelled and
     * error each free the slot and start any pending load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (SAVER_BROADCAST_SAVED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Uses the save's start time, not the current time, so changes made while the
                    // save ran still count as unsaved.
                    lastSaveTime = savingTime;
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if (SAVER_BROADCAST_CANCELLED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if (SAVER_BROADCAST_ERROR.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Optional extra receiver of status changes, called after the local broadcast.
     */
    private StatusListener listener;

    public final void setCacheFlag(String item, boolean flag) {
        if (cache != null) {
            cache.setCacheFlag(item, flag);
        }
    }

    /**
     * Save and load fall back to the current file when no filename is given. START_NOT_STICKY
     * means the system does not recreate the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // nothing to do
        } else if (ACTION_SAVE_CACHE.equals(action)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED the save runs only when hasUnsavedChanges holds; without it, it
            // always runs, subject to startSaver's own checks.
            if (!intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (ACTION_LOAD_CACHE.equals(action)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            startLoader(filename);
        } else if (ACTION_SET_ITEM.equals(action)) {
            // nothing to do
        } else if (ACTION_DOWNLOAD.equals(action)) {
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            String item = intent.getStringExtra(EXTRA_FROM_URI);
            downloadItem(item, overwrite, autoplay, autoplayIntent);
        } else if (ACTION_DELETE.equals(action)) {
            final String item = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(item);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns false once cache has been cleared by onDestroy.
     */
    public final boolean isCached(String item) {
        if (cache != null) {
            return cache.isCached(item);
        }
        return false;
    }

    /**
     * Falls back to CacheItem.empty() rather than null when there is no map.
     */
    public final CacheItem getItem(String item) {
        if (cache != null) {
            return cache.getItem(item);
        }
        return CacheItem.empty();
    }

    public final boolean hasItem(String item) {
        if (cache != null) {
            return cache.hasItem(item);
        }
        return false;
    }

    public final String getItemPath(String item) {
        if (cache != null) {
            return cache.getItemPath(item);
        }
        return "";
    }

    public final String getItemUri(String item) {
        if (cache != null) {
            return cache.getItemUri(item);
        }
        return "";
    }

    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * Imports another cache file into the current one by starting the loader in merge-and-delete
     * mode; see the loader receiver. Files flagged not found and the current file itself are
     * skipped. loadingFilename is not set, so results bypass the single-load check.
     */
    public final void loadCacheFile(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean(KEY_PREFIX_NOT_FOUND + filename, false);
                }
            }
            if (!notFound) {
                if (!(filename.equals(currentFilename))) {
                    final Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * With a current file, the map is registered and saved under that name, then the new file is
     * switched in without merging, so old entries stay with the old file. With no current file
     * yet, switching merges, so items gathered before any file was selected carry over.
     */
    public final void selectCache(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (!(filename.equals(currentFilename))) {
                    if (currentFilename != null && currentFilename.length() > 0) {
                        registerCache(currentFilename, cache);
                        saveCache(currentFilename);
                        switchCache(filename, false);
                    } else {
                        switchCache(filename, true);
                    }
                }
            } else {
                switchCache(filename, false);
            }
        }
    }

    /**
     * Returns true when the item is already pending, already cached with its file present, or its
     * download was started. Returns false for an empty item, a missing map or no network.
     */
    public final boolean downloadItem(String item, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPendingDownload(item)) {
            return true;
        }
        if (cache != null && item != null && item.length() > 0) {
            // An item flagged cached whose file has gone missing falls through and is downloaded
            // again.
            if (!overwrite && cache.isCached(item)) {
                final String toPath = cache.getItemPath(item);
                final File file = new File(toPath);
                if (file.exists()) {
                    cache.setStatus(item, CacheItem.Status.READY);
                    broadcastAlreadyInCache(item, toPath);
                    return true;
                }
            }
            if (NetworkUtil.isAvailable()) {
                // Entering the foreground and raising the counter happen before the downloader
                // starts, so its first broadcast finds the count in place.
                startDownloadForeground(getNotificationBuilder()
                        .setContentText("")
                        .build());
                cache.setStatus(item, CacheItem.Status.QUEUED);
                new File(cache.getDirectory()).mkdirs();
                // The item's path is set to the partial path before it is passed as EXTRA_TO_PATH.
                // The downloader therefore writes there and reports that path back.
                String partialPath = cache.getPartialPath(item);
                cache.setPath(item, partialPath);
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, item);
                intent.putExtra(EXTRA_TO_PATH, cache.getItemPath(item));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Tagging with the current file lets the receivers tell, after a cache switch,
                // which file the result belongs to.
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }
                // The downloader always receives overwrite false. The caller's overwrite only
                // decides whether the cached-file check above is skipped.
                intent.putExtra(EXTRA_OVERWRITE, false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // Responses typed text/html are listed as unacceptable for an audio download.
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
                startService(intent);
                addPendingDownload(item);
                return true;
            }
        }
        return false;
    }

    public final boolean queueDownload(String item) {
        // Plain download with no overwrite and no autoplay; same return rules as downloadItem.
        return downloadItem(item, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items get a cancel request. A resulting CANCELLED broadcast is
     * then handled by FileDownloaderReceiver, which updates status and counters.
     */
    public final void cancelDownload(String item) {
        if (cache != null && item != null && item.length() > 0) {
            CacheItem.Status status = cache.getStatus(item);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                final Intent intent = new Intent(DOWNLOADER_ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, item);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                startService(intent);
           }
        }
    }

    /**
     * Returns false for an empty item, a missing map, no network, or an item not flagged cached.
     * Otherwise it returns true before any deletion has finished.
     */
    public final boolean deleteItem(String item) {
        if (cache != null && item != null && item.length() > 0 && NetworkUtil.isAvailable()) {
            if (cache.isCached(item)) {
                final String path = cache.getItemPath(item);
                if (path != null && path.length() > 0) {
                    final File file = new File(path);
                    if (file.exists()) {
                        // Captures the map so the callback updates the map the item belonged to,
                        // even if selectCache switches caches before the deletion finishes.
                        final AudioCacheMap map = cache;
                        new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public void onDeleted(boolean success) {
                                if (success) {
                                    map.setCacheFlag(item, false);
                                    map.setStatus(item, CacheItem.Status.READY);
                                    broadcastDeleted(item, path);
                                } else {
                                    broadcastErrorMessage(item, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        }).execute(path);
                    } else {
                        // The file is already gone, so the flag and status are reset at once with
                        // no deleted broadcast.
                        cache.setCacheFlag(item, false);
                        cache.setStatus(item, CacheItem.Status.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

}
