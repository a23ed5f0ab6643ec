/*
 * Defines the storage a backend must supply for user connects. It covers adding, updating and
 * deleting records and counting a user's connects. It lists them in full or as a page taken from
 * index with limit, and picks the first or latest one. It also reports a user's online time and
 * lists the open connects of a server.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.UserConnect;
import me.syvoro.networkcore.object.UserConnectID;
import me.syvoro.networkcore.object.UserID;

public abstract class AUserConnectDataSource {

    public abstract boolean addConnect(UserConnect userConnect);

    public abstract boolean deleteConnect(UserConnectID connectID);

    public abstract int getConnectCount(UserID userID);

    public abstract UserConnect getLatestConnect(UserID userID);

    public abstract List<UserConnect> getConnects(UserID userID);

    public abstract List<UserConnect> getConnects(UserID userID, int index, int limit);

    public abstract boolean updateConnect(UserConnect userConnect);

    public abstract long getOnlineTime(UserID userID);

    public abstract UserConnect getFirstConnect(UserID userID);

    public abstract List<UserConnect> getOpenConnects(ServerID serverID);
}
