package me.syvoro.networkcore.object;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.apache.commons.lang.Validate;

/**
 * A pool of connections to one MySQL database. Constructing it connects at once and throws when
 * the database cannot be reached.
 */
public class MySQL {

	private final HikariDataSource dataSource;

	public MySQL(MySQLSetting setting) {
		Validate.notNull(setting, "Setting cannot be null");

		HikariConfig config = new HikariConfig();
		config.setJdbcUrl("jdbc:mysql://" + setting.getHost() + "/" + setting.getDatabase());
		config.setUsername(setting.getUsername());
		config.setPassword(setting.getPassword());
		// Five seconds is the longest wait for a pooled connection before the request fails.
		config.setConnectionTimeout(5000L);
		config.setPoolName("NetworkCore");
		dataSource = new HikariDataSource(config);
	}

	public HikariDataSource getDataSource() {
		return dataSource;
	}
}
