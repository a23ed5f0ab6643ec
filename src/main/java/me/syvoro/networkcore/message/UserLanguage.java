/*
 * Keeps a user's languages in order of preference. Message.getMessage tries them from first to
 * last before falling back to its own default language.
 */
package me.syvoro.networkcore.message;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import me.syvoro.networkcore.object.UserID;

import org.apache.commons.lang.Validate;

public class UserLanguage {
    
    private final UserID userID;
    private List<LanguageID> languageList;
    
    /**
     * A null list becomes an empty one, so later calls never see null. A non-null list is stored
     * as given, not copied, so the caller's later changes show up here.
     */
    public UserLanguage(UserID userID, List<LanguageID> languageList) {
        Validate.notNull(userID, "userID cannot be null");
        if (languageList == null) {
            languageList = new ArrayList<LanguageID>();
        }
        this.userID = userID;
        this.languageList = languageList;
    }
    
    public UserID getUserID(){
        return userID;
    }
    
    public void setLanguageList(List<LanguageID> languageList) {
        if (languageList == null) {
            languageList = new ArrayList<LanguageID>();
        }
        this.languageList = languageList;
    }
    
    /**
     * Returns a copy, so edits to the result leave the preferences unchanged.
     */
    public List<LanguageID> getLanguageList() {
        return Lists.newArrayList(languageList);
    }
    
    /**
     * Only replaces an existing slot and cannot append. A null ID is also reported as
     * IndexOutOfBoundsException.
     */
    public void setLanguage(int i, LanguageID languageID) {
        if (i < 0 || i >= languageList.size() || languageID == null) {
            throw new IndexOutOfBoundsException("Failed to set language at specified index");
        }
        languageList.set(i, languageID);
    }
    
    /**
     * Duplicates are allowed, and removeLanguage removes only the first match.
     */
    public void addLanguage(LanguageID languageID) {
        Validate.notNull(languageID, "LanguageID cannot be null");
        languageList.add(languageID);
    }
    
    public void removeLanguage(LanguageID languageID) {
        if (languageID == null) {
            return;
        }
        languageList.remove(languageID);
    }
    
    public boolean hasLanguages() {
        return !languageList.isEmpty();
    }
}
