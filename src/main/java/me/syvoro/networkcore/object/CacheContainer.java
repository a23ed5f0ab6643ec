package me.syvoro.networkcore.object;

/**
 * Calls cleanExpired once every tickDelay ticks; a tickDelay of zero makes tick throw
 * ArithmeticException.
 */
public abstract class CacheContainer implements ITick {

	/**
	 * Starts at -1 so the first tick counts 0 and cleans at once.
	 */
	private long ticks = -1;
	private final long tickDelay;
	
	public CacheContainer(long tickDelay) {
		this.tickDelay = tickDelay;
	}
	
	@Override
	public void tick() {
		ticks++;
		if (ticks % tickDelay == 0)
			cleanExpired();
	}
	
	public abstract int cleanExpired();
	
	/**
	 * Gets the cache size.
	 * @return Returns cache size.
	 */
	public abstract int getCacheSize();
	
	/**
	 * Gets the cache size.
	 * @param keepCached - If true, only objects which should be kept cached, otherwise, objects which should not be kept cached.
	 * @return Returns cache size.
	 */
	public abstract int getCacheSize(boolean keepCached);
	
}
