/*
 * Records one user connection to a server runtime: user ID, runtime ID, name, IP, join date and
 * optional quit date, plus a connect ID that may be null at construction and set later. Every
 * other field except the quit date is checked non-null in the constructor and in its setter.
 * Unlike the server runtime's ID setter, setConnectID rejects a second ID with
 * IllegalArgumentException from Validate.
 */
package me.syvoro.networkcore.object;

import java.sql.Date;

import org.apache.commons.lang.Validate;

public class UserConnect {
	private UserConnectID connectID;
	private UserID userID;
	private ServerRuntimeID runtimeID;
	private String name;
	private String ip;
	private Date joinDate;
	private Date quitDate;
	
	/**
	 * Only connectID and quitDate may be null here; any other null argument throws
	 * IllegalArgumentException before a field is assigned.
	 */
	public UserConnect(UserConnectID connectID, UserID userID, ServerRuntimeID runtimeID, String name, String ip, Date joinDate, Date quitDate) {
		Validate.notNull(userID, "UserID cannot be null");
		Validate.notNull(runtimeID, "RuntimeID cannot be null");
		Validate.notNull(name, "Name cannot be null");
		Validate.notNull(ip, "IP cannot be null");
		Validate.notNull(joinDate, "JoinDate cannot be null");
		

		this.connectID = connectID;
		this.userID = userID;
		this.runtimeID = runtimeID;
		this.name = name;
		this.ip = ip;
		this.joinDate = joinDate;
		this.quitDate = quitDate;
	}

	public boolean hasConnectID() {
		return this.connectID != null;
	}
	
	/**
	 * Checks that no ID is present yet; passing null is accepted and leaves the ID settable again.
	 */
	public void setConnectID(UserConnectID connectID) {
		Validate.isTrue(this.connectID == null, "Connect already has connectID");
		this.connectID = connectID;
	}
	
	public UserConnectID getConnectID() {
		return connectID;
	}

	public void setUserID(UserID userID) {
		Validate.notNull(userID, "UserID cannot be null");
		this.userID = userID;
	}
	
	public UserID getUserID() {
		return this.userID;
	}
	
	public void setRuntimeID(ServerRuntimeID runtimeID) {
		Validate.notNull(runtimeID, "RuntimeID cannot be null");
		this.runtimeID = runtimeID;
	}
	
	public ServerRuntimeID getRuntimeID() {
		return this.runtimeID;
	}
	
	public void setName(String name) {
		Validate.notNull(name, "Name cannot be null");
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIP(String ip) {
		Validate.notNull(ip, "IP cannot be null");
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	public void setJoinDate(Date joinDate) {
		Validate.notNull(joinDate, "JoinDate cannot be null");
		this.joinDate = joinDate;
	}

	public Date getJoinDate() {
		return joinDate;
	}

	public boolean hasQuitDate() {
		return this.quitDate != null;
	}
	
	/**
	 * Null is accepted and clears the quit date, which hasQuitDate then reports as false.
	 */
	public void setQuitDate(Date quitDate) {
		this.quitDate = quitDate;
	}

	public Date getQuitDate() {
		return quitDate;
	}
}
