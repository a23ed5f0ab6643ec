/*
 * Builds a CooldownAttachment from the user's ID, then has the cooldown data source load stored
 * cooldowns into it before returning it.
 */
package me.syvoro.networkcore.user;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.User;

public class CooldownAttachmentCreate extends UserAttachmentCreate<CooldownAttachment> {
	
	@Override
	public CooldownAttachment createAttachment(User user) {
		CooldownAttachment attachment = new CooldownAttachment(user.getUserID());
		NetworkCoreAPI.getDataSource().getUserCooldownDataSource().load(attachment);
		return attachment;
	}
	
}
