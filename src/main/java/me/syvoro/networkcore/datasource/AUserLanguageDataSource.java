/*
 * Defines how a backend reads a user's language by user id and stores a UserLanguage.
 */
package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.message.UserLanguage;
import me.syvoro.networkcore.object.UserID;

public abstract class AUserLanguageDataSource {

    public abstract UserLanguage getUserLanguage(UserID userID);

    public abstract boolean setUserLanguage(UserLanguage userLanguage);

}
