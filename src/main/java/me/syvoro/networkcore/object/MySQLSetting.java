package me.syvoro.networkcore.object;

/**
 * Connection settings for a MySQL database. The host may carry a port, as in 127.0.0.1:3306.
 */
public class MySQLSetting {

	private final String host;
	private final String database;
	private final String username;
	private final String password;

	/**
	 * Nothing is checked here; a null host or database becomes the text "null" in the JDBC URL.
	 */
	public MySQLSetting(String host, String database, String username, String password) {
		this.host = host;
		this.database = database;
		this.username = username;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public String getDatabase() {
		return database;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
