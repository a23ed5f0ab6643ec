/*
 * Holds one run of a server: its server ID, start date, last ping date and optional stop date,
 * plus a runtime ID that may be null at construction and set later. getRuntime loads an instance
 * by runtime ID through the data source held by NetworkCoreAPI. Server ID, start date and last
 * ping date are checked non-null in the constructor and in each setter, while the stop date stays
 * null until one is set.
 */
package me.syvoro.networkcore.object;

import java.sql.Date;

import me.syvoro.networkcore.NetworkCoreAPI;

import org.apache.commons.lang.Validate;

public class ServerRuntime {
	private ServerRuntimeID runtimeID;
	private ServerID serverID;
	private Date startDate;
	private Date lastPingDate;
	private Date stopDate;

	/**
	 * Delegates entirely to the server runtime data source; what it returns for an unknown ID
	 * depends on that source.
	 */
	public static ServerRuntime getRuntime(ServerRuntimeID runtimeID) {
		return NetworkCoreAPI.getDataSource().getServerRuntimeDataSource().getRuntime(runtimeID);
	}

	public ServerRuntime(ServerRuntimeID runtimeID, ServerID serverID, Date startDate, Date lastPingDate, Date stopDate) {
		Validate.notNull(serverID, "ServerID cannot be null");
		Validate.notNull(startDate, "StartDate cannot be null");
		Validate.notNull(lastPingDate, "LastPingDate cannot be null");

		this.runtimeID = runtimeID;
		this.serverID = serverID;
		this.startDate = startDate;
		this.lastPingDate = lastPingDate;
		this.stopDate = stopDate;
	}

	public boolean hasRuntimeID() {
		return this.runtimeID != null;
	}

	public ServerRuntimeID getRuntimeID() {
		return runtimeID;
	}

	/**
	 * Throws IllegalStateException once an ID is present; passing null leaves the runtime without
	 * an ID, so a later call can still set one.
	 */
	public void setRuntimeID(ServerRuntimeID runtimeID) {
		if (hasRuntimeID())
			throw new IllegalStateException("Runtime already has runtimeID");

		this.runtimeID = runtimeID;
	}

	public void setServerID(ServerID serverID) {
		Validate.notNull(serverID, "ServerID cannot be null");
		this.serverID = serverID;
	}

	public ServerID getServerID() {
		return this.serverID;
	}

	public void setStartDate(Date startDate) {
		Validate.notNull(startDate, "StartDate cannot be null");
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setLastPingDate(Date lastPingDate) {
		Validate.notNull(lastPingDate, "LastPingDate cannot be null");
		this.lastPingDate = lastPingDate;
	}

	public Date getLastPingDate() {
		return this.lastPingDate;
	}

	public boolean hasStopDate() {
		return this.stopDate != null;
	}

	/**
	 * Null is accepted here and clears the stop date, which hasStopDate then reports as false.
	 */
	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	public Date getStopDate() {
		return this.stopDate;
	}
}
