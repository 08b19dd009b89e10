package com.Quatevel.Romanticos.kpop;

/**
 * A service that keeps offline copies of tracks. Clients reach AudioCacheService itself through its
 * ServiceBinder.
 */
public interface CacheService {
}
