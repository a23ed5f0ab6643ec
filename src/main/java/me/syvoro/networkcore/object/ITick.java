package me.syvoro.networkcore.object;

/**
 * Something driven by a repeating tick; CacheContainer uses it to pace expiry sweeps.
 */
public interface ITick {

	/**
	 * Handles a tick.
	 */
	public void tick();
	
}
