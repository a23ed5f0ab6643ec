/*
 * Abstract base whose subclasses expose a collection of ICache-bounded entries.
 */
package me.syvoro.networkcore.cachecontainer;

import java.util.Collection;

import me.syvoro.networkcore.object.ICache;

public abstract class CacheContainer<T extends ICache> {

	/**
	 * Subclasses decide whether the returned collection is live or copied.
	 */
	public abstract Collection<T> getCache();
}
