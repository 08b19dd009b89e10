package com.Quatevel.Romanticos.kpop;

/**
 * What a stream says it is playing.
 */
public class TrackInfo {
	public String title = "";
	public String artist = "";
	public String album = "";
	public String genre = "";
}
