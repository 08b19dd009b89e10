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
* Manages loading, saving and expanding of playlist files.
*/
public class ShoutcastradioPlaylistManager extends IntentService {

    /* package */ static final String PREFIX = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547143_03fced3eae.PlaylistManager.";

    // Name of the shared preferences file holding the status
    private static final String PREFERENCES_NAME = "com.Quatevel.Romanticos.kpop.Shoutcastradio_1586547143_03fced3eae.PlaylistManager";

    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.Quatevel.Romanticos.kpop.PlaylistManager.";

    /* package */ static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /* package */ static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    /* package */ static final String ACTION_LOAD = PREFIX + "action.LOAD";
    /* package */ static final String ACTION_SAVE = PREFIX + "action.SAVE";

    /* package */ static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /* package */ static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /* package */ static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    /* package */ static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /* package */ static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Used when a load intent has no max-age extra: 24 h × 3,600,000 ms = 86,400,000 ms. A file
     * older than this, or dated ahead of the clock, is reported STALE.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

    /* package */ static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    /* package */ static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /* package */ static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    /* package */ static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /* package */ static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /* package */ static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /* package */ static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /* package */ static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    /* package */ static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    
    /* package */ static final String KEY_STATUS = "STATUS";
    
    // Playlist most recently loaded or expanded
    private static Playlist loadedPlaylist = null;

    // Volatile fields below accessed by separate threads
    
    private volatile boolean cancelled = false;

    /**
     * Holds the last value that setStatus() committed. broadcastError() and the not-loaded
     * broadcast send this field, so the status must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Replaced on each load or save. A cancel reaches only the loader created last.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Replaced on each expand. A cancel, or onDestroy(), acts only on the expander created last.
     */
    private volatile Playlist.PlaylistExpander expander;
            
    /**
     * Set in onCreate(). Every broadcast in this class goes through it.
     */
    private LocalBroadcastManager broadcastManager;
    

    /* package */ static Intent createLoadIntent(Context context, String filename) {

    	// A maximum age of 0 disables the staleness check
    	
    	Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    // Stored as a long (0L) so that getLongExtra() reads it back. An int 0 would not match the
	    // long type, and the 24-hour default would be used instead.
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

	    return intent;
    } 
    
    
    /**
     * @param filename name of the playlist file to be loaded.
     * Called from onHandleIntent() when a load Intent is received.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
    	// Every failure returns null: a cancelled or failed read, a stale file, a missing file or
    	// an I/O error. The caller tells them apart through status.
    	Playlist playlist = null;
    	
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile == null) {
			return playlist;
		}
		
        try {
	        // The time is taken before reading, so the time spent reading does not add to the
	        // file's age.
	        long now = System.currentTimeMillis();    	
    		    	    		      	
        	playlistFile.load(this, filename);
        	if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			
			// A cancelled read returns without changing status, so the status stays LOADING as
			// set by onHandleIntent().
			if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
	        	return playlist;
	        }
		
			// Is file "stale" (unless maximum age == 0 meaning no check required)?

			long ageMillisecs = now - playlistFile.timestamp;
			
			// Example: with a max age of 86,400,000, a file modified 25 hours ago has an age of
			// 90,000,000 and is stale. A max age of 0 or less skips the check.
			if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
            playlist = playlistFile.getPlaylist(this);
            
            setStatus(PlaylistStatus.FRESH);
            
            // Pass the loaded playlist to the audio service
								
			AudioService.onPlaylistLoaded(playlist);
									
        }
        catch (FileNotFoundException ex) {
        	// This catch must come before the IOException catch, because FileNotFoundException
        	// extends it. A missing file is then reported as NOT_FOUND rather than ERROR_LOADING.
        	setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
		
	}

    /**
     * Get playlist status from shared preferences and return it.
     */
	/* package */ static PlaylistStatus readStatus(ContextWrapper context) {

		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			if (preferences.contains(KEY_STATUS)) {
				
				String statusString = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				
				// valueOf() throws IllegalArgumentException for a string that is not a
				// PlaylistStatus constant name. saveStatus() writes status.name(), so renaming a
				// constant breaks values already stored.
				status = PlaylistStatus.valueOf(statusString);
            }
        }
		
		return status;
	
	}
	
	public static String getPrefix() {
		
		return ShoutcastradioPlaylistManager.PREFIX;
		
	}

	/* package */ static void setLoadedPlaylist(Playlist playlist) {
		
		// The field is static, so the playlist outlives the service instance and the next instance
		// sees it.
		loadedPlaylist = playlist;
		
	}

	/**
     * @param filename name of the file the playlist is saved to.
     */
    private void savePlaylist(Playlist playlist, String filename) {

    	// Check that there is a valid playlist to save
    	
    	if ((playlist == null) || (filename == null) || ("".equals(filename))) {    			
    		// A null playlist, or a null or empty filename, is reported as an error. A null
    		// filename is left out of the broadcast.
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);    		
	        return;
	    } 
    	
    	// SAVING is set before writing, so onDestroy() leaves this write running.
    	setStatus(PlaylistStatus.SAVING);

    	playlistFile = new Playlist.PlaylistLoader(playlist);
    	    	    		
		if (playlistFile == null) {
			return;
		}
		
        try {
		
			playlistFile.save(this, filename);
			
	        setStatus(PlaylistStatus.SAVED);
	            
	        // Broadcast message to notify successful saving of playlist
	        
	        broadcastPlaylistSaved(filename);	            
            
	        return;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached only when write() throws. The success path returns earlier.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);    	    	    	
    	
    }
    
    /**
     * Each change goes to both the field and the preferences, so the static is...() checks agree
     * with this instance.
     */
    private void setStatus(PlaylistStatus status) {
                	
		this.status = status;
		
		saveStatus(KEY_STATUS, status);
	        	
    }

	private void broadcastPlaylistSaved(String filename) {
		
		// Broadcast message success response after saving playlist
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(intent);	
		
	}

    /**
     * commit() writes synchronously, so the new status is stored before the caller goes on to
     * broadcast.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null) {						
			
			SharedPreferences.Editor preferencesEditor = preferences.edit();
							
			if (preferencesEditor != null) {						
				
				preferencesEditor.putString(key, status.name());
				preferencesEditor.commit();											
	        }
        }
		
	}

	/**
	 * EXTRA_STATUS carries the current field, so the caller sets the error status first.
	 */
	private void broadcastError(String filename, String playlistId) {
				
		// Broadcast message carrying the current error status
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }                	            
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }                	            
	    broadcastManager.sendBroadcast(intent);
		
	}
	
	/* package */ static Playlist getLoadedPlaylist() {
		
		return loadedPlaylist;
		
	}

	/* package */ static boolean isExpanding(ContextWrapper context) {
		
		return (readStatus(context) == PlaylistStatus.EXPANDING);
		
	}
		
	/* package */ static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
				
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
		
	}
	
	/* package */ static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
				
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
		
	}
	
    public ShoutcastradioPlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1586547143_03fced3eae_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

    	broadcastManager = LocalBroadcastManager.getInstance(this);		

    }
    
    @Override
    public void onDestroy() {

    	// Stop any reading or writing still in progress, unless saving
    	
    	if (status != PlaylistStatus.SAVING) {
	        if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) { 
        		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
    	}   
        
        if ((expander != null) && (expander.isPending() || expander.isRunning())) { 
        	expander.cancel();
    	}    	
        
        super.onDestroy();
        
    }
    
    /**
     * This method is invoked on the worker thread with a request to process. 
     * Only one Intent is processed at a time, but the processing happens on a 
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call stopSelf().
     * 
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
                        
            if (ACTION_LOAD.equals(action)) {

            	// LOADING is committed before the filename is checked, so isLoadingOrExpanding()
            	// reports true until a result replaces it.
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);	
            	// A missing extra means the 24-hour default applies. createLoadIntent() sends 0 to
            	// skip the check.
            	long maxAgeMillisecs = intent.getLongExtra(ShoutcastradioPlaylistManager.EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);	

            	if ((filename == null) || ("".equals(filename))) {    			
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);    		
    		        return;
    		    } 

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);                

                // This check also runs when a playlist was read. A cancel that arrives after
                // reading has finished still discards the result.
                if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
		            broadcastError(filename, null);
                	return;
	            }	            
                
                if (playlist != null) {
                								
		            if (playlist != null) {
	
	                    // Broadcast message to notify availability of playlist
	
	                    Intent playlistIntent = new Intent();
	                    playlistIntent.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_LOADED);
	                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // loadedPlaylist is set before broadcasting, so receivers that call
	                    // getLoadedPlaylist() get this playlist.
	                    loadedPlaylist = playlist;
	                    playlistIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
	                    playlistIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
	                    broadcastManager.sendBroadcast(playlistIntent);
		            
		            }
		            
			    	return;
	            }
                
                // Reached for a stale, missing or unreadable file. EXTRA_STATUS says which.
                Intent unableToLoadIntent = new Intent();
                unableToLoadIntent.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                unableToLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                unableToLoadIntent.putExtra(EXTRA_STATUS, status.name());
                unableToLoadIntent.putExtra(EXTRA_FILENAME, filename);
                
                broadcastManager.sendBroadcast(unableToLoadIntent);
                
            }
            else if (ACTION_EXPAND.equals(action)) {
            	
            	// Expansion works on loadedPlaylist. If nothing has been loaded, it ends in
            	// ERROR_EXPANDING with no playlist id.
            	setStatus(PlaylistStatus.EXPANDING);
            	
                Playlist playlist = loadedPlaylist;	
                
                if (playlist != null) {
                	
                	// Use ID of existing playlist for any error broadcast
                	
                	String playlistId = playlist.id;
                	Playlist expandedPlaylist = null;
                	
                	// Get any 'expand file' parameters from intent

	                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // Saving needs the flag and a filename that is not empty. A null filename
	                // passes this test, and savePlaylist() then rejects it with ERROR_SAVING.
	                boolean saveAfterExpanding = (!("".equals(filename)) 
	                		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));        
		            
			        if (cancelled) {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlist.id);
			        	return;
		        	} 
			        else {
			        	
			        	// Expand the playlist				        	
			        				        	
				        if (playlist != null) {

				        	Resources res = getResources();							
				    		
							if (res != null) {							
    				    		
				    			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
				    			        			
			    		        if (expander != null) {
			    		        	
			    		        	// All four ids must name string-array resources. A missing
			    		        	// extra gives 0, and getStringArray(0) throws
			    		        	// Resources.NotFoundException.
			    		        	String[] files = res.getStringArray(filesResId);
			    		        	
			    		        	String[] titles = res.getStringArray(titlesResId);
				    					
			    		        	String[] descriptions = res.getStringArray(descriptionsResId);
				    					
			    		        	String[] types = res.getStringArray(trackTypesResId);
				    			
    					        	// Copy the details of the existing playlist

			    		        	Playlist.PlaylistExpander playlistExpander = expander;
			    		        	// The expanded playlist keeps the description, author, url
			    		        	// and image url of the playlist it replaces.
			    		        	playlistExpander.description = playlist.description;
			    		        	playlistExpander.author = playlist.author;
			    		        	playlistExpander.url = playlist.url;
			    		        	playlistExpander.imageUrl = playlist.imageUrl;

			    		        	// Expansion runs synchronously on this worker thread. A cancel
			    		        	// from onStartCommand() calls expander.cancel(), which is
			    		        	// checked below.
			    		        	expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, types).build();
			    		        }
                            }
                        }
		        	}                    	            
                
	                // This check comes before the result is used, so a cancelled expansion never
	                // replaces loadedPlaylist, even if build() returned a playlist.
	                if ((expander != null) && (expander.isCancelled())) {            		
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlistId);
		                return;
	            	}
	                
	                if (expandedPlaylist != null) {		            	
	                	setStatus(PlaylistStatus.EXPANDED);
	                    
	                    // Pass the expanded playlist to the audio service
	                    							
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
					    if (expandedPlaylist != null) {
	
		                    // Broadcast expanded playlist message to notify availability of expanded playlist
		                    
		                    Intent expandedIntent = new Intent();
		                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    loadedPlaylist = expandedPlaylist;	// the expanded playlist becomes the loaded one
		                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		            		broadcastManager.sendBroadcast(expandedIntent);
					    }
	                    
	                    // Saving runs after the expanded broadcast, so the status moves from
	                    // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
	                    if (saveAfterExpanding) {
	                    	savePlaylist(expandedPlaylist, filename);
	                    }
	            	}
	                else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, playlistId);            			                
	                }
	                return;
                }
                
                // With no loaded playlist, the error broadcast carries neither a filename nor a
                // playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
            else if (ACTION_SAVE.equals(action)) {

            	setStatus(PlaylistStatus.SAVING);
            	
                Playlist playlist = loadedPlaylist;	
                
            	String filename = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);	

            	// savePlaylist() reports ERROR_SAVING if nothing is loaded or the filename is null
            	// or empty.
            	savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {

            	// Cancelling is handled in onStartCommand()
		        
            }
        }

    }

	/**
	 * This runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent() is still busy. The cancel intent itself does nothing once it reaches
	 * onHandleIntent().
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
            	
            	// Cancel; a running load or expand checks the flag
            	
            	cancelled = true;

                if (playlistFile != null) {
        	        playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;				                
                }

                if (expander != null) {
                	expander.cancel();    
                }
                
            	// Stop the service
                stopSelf();
            }
    	} 
    	// stopSelf() without a start id ends the service even while other intents are still
    	// queued.
    	return super.onStartCommand(intent, flags, startId);
    }
    
}
