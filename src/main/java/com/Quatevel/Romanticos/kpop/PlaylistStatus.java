package com.Quatevel.Romanticos.kpop;

/**
 * Where a playlist manager stands; it keeps the name in its preferences and sends it in its
 * broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, STALE, FRESH, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
