package com.Quatevel.Romanticos.kpop;

/**
 * One track of a playlist: a radio stream or an audio file.
 */
public class AudioItem {
	public String title;
	public String description;
	/** The stream or file to play; a .pls or .m3u playlist is resolved to its first stream. */
	public String url;
	public String trackType;

	public AudioItem(String title, String description, String url, String trackType) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.trackType = trackType;
	}
}
