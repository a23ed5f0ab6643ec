/*
 * Base type whose subclasses supply the work run by onAction.
 */
package me.syvoro.networkcore.object;

public abstract class Action {
	
	public abstract void onAction();
	
}
