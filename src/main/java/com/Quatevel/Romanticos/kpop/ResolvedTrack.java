package com.Quatevel.Romanticos.kpop;

/**
 * A track ready to play: the URL of its stream.
 */
public class ResolvedTrack {
	public final String url;

	public ResolvedTrack(String url) {
		this.url = url;
	}
}
