/*
 * Owns the MySQL pool wrapper and builds every table-specific data source in init, and each one
 * creates and migrates its own table as it is constructed. The other data sources borrow
 * connections with getConnection and hand them back through closeConnection, while close shuts the
 * whole pool.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.SQLException;

import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.object.MySQL;

public class MySQLDataSource extends ADataSource {

	private final MySQL mysql;

	public MySQLDataSource(MySQL mysql) {
		if (mysql == null)
			throw new IllegalStateException("mysql cannot be null");

		this.mysql = mysql;
	}

	/**
	 * Each call takes a new connection from the pool; the caller owns it and must pass it to
	 * closeConnection.
	 */
	public Connection getConnection() throws SQLException {
		return mysql.getDataSource().getConnection();
	}

	/**
	 * Accepts null because callers' finally blocks run even when getConnection threw before the
	 * variable was assigned.
	 */
	public void closeConnection(Connection connection) {
		if (connection != null)
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	public MySQL getMySQL() {
		return mysql;
	}

	@Override
	public boolean init() {
		try {
			// Initialize data sources. Table versions must always be initialized first
			this.tableVersionDataSource = new TableVersionDataSource(this);
			this.languageDataSource = new LanguageDataSource(this);
			this.pluginDataSource = new PluginDataSource(this);
			this.messageSectionDataSource = new MessageSectionDataSource(this);
			this.messageDataSource = new MessageDataSource(this);
			this.messageTranslationDataSource = new MessageTranslationDataSource(this);
			this.messageVariableDataSource = new MessageVariableDataSource(this);
			this.serverDataSource = new ServerDataSource(this);
			this.serverRuntimeDataSource = new ServerRuntimeDataSource(this);
			this.serverMetaDataSource = new ServerMetaDataSource(this);
			this.optionDataSource = new OptionDataSource(this);
			this.optionValueDataSource = new OptionValueDataSource(this);
			this.userDataSource = new UserDataSource(this);
			this.userConnectDataSource = new UserConnectDataSource(this);
			this.userChatDataSource = new UserChatDataSource(this);
			this.userCooldownDataSource = new UserCooldownDataSource(this);
			this.worldDataSource = new WorldDataSource(this);
			this.locationDataSource = new LocationDataSource(this);
			this.simpleLocationDataSource = new SimpleLocationDataSource(this);
			this.userLanguageDataSource = new UserLanguageDataSource(this);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean close() {
		try {
			mysql.getDataSource().close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
