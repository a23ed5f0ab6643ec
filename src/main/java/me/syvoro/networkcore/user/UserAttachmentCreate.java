/*
 * Factory contract that produces a per-user attachment of type T.
 */
package me.syvoro.networkcore.user;

import me.syvoro.networkcore.object.User;

public abstract class UserAttachmentCreate<T> {
	
	public abstract T createAttachment(User user);
	
}
