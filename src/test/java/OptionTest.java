/*
 * Integration tests that insert option and option-value rows directly with SQL, load the option
 * through an OptionSection, then check its typed getters. Servers are created through the server
 * data source so their IDs exist, and names come from TestDatabase.unique.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerType;
import me.syvoro.networkcore.option.Option;
import me.syvoro.networkcore.option.OptionSection;
import me.syvoro.networkcore.option.OptionSectionID;
import me.syvoro.networkcore.option.OptionType;

/**
 * Options and their values loaded from the test database.
 */
public class OptionTest extends TestCase {

	/**
	 * Opened once per JVM, when the class is loaded.
	 */
	private static final MySQLDataSource DATA_SOURCE = TestDatabase.open();

	/**
	 * The row with a null server_id acts as the default. serverID reads its own value 7, while
	 * otherServerID, which has no row, and a null argument both fall back to 5.
	 */
	public void testServerValueOverridesDefaultByServerNumber() throws SQLException {
		ServerID serverID = addServer();
		ServerID otherServerID = addServer();
		Option option = loadOption(OptionType.INT);
		addValue(option, null, "5");
		addValue(option, serverID, "7");

		// A new ServerID instance, as callers build them, must match the one loaded from the database.
		assertEquals(Integer.valueOf(7), option.getInteger(new ServerID(serverID.getValue())));
		assertEquals(Integer.valueOf(5), option.getInteger(otherServerID));
		assertEquals(Integer.valueOf(5), option.getInteger(null));
	}

	/**
	 * The option has no values at all, so the test passes only if getString rejects the INT type
	 * by throwing IllegalArgumentException.
	 */
	public void testGetterOfOtherTypeThrows() throws SQLException {
		Option option = loadOption(OptionType.INT);

		try {
			option.getString(null);
			fail("getString on an INT option must throw");
		} catch (IllegalArgumentException expected) {
		}
	}

	public void testListGivesAllValues() throws SQLException {
		Option option = loadOption(OptionType.LIST);
		addValue(option, null, "a");
		addValue(option, null, "b");

		// A null server reads the default rows, and a LIST option returns every value stored
		// there.
		List<String> list = option.getList(null);
		// The list is sorted first because the test does not fix the order in which the two rows
		// come back.
		Collections.sort(list);
		assertEquals(Arrays.asList("a", "b"), list);
	}

	private static ServerID addServer() {
		// A null ID leaves it to addServer to assign one. The test reads the ID back from the same
		// Server object, so addServer must set it there.
		Server server = new Server(null, TestDatabase.unique("srv"), ServerType.SPIGOT);
		assertTrue(DATA_SOURCE.getServerDataSource().addServer(server));
		return server.getServerID();
	}

	/**
	 * Stores an option in a section of its own and gets it by name through the section. Its values
	 * are read on first use, so they can be added afterwards.
	 */
	private static Option loadOption(OptionType type) throws SQLException {
		// Takes one more than the largest section_id in use, or 1 on an empty table, so the option
		// lands in a fresh section. For example, with a maximum of 41 the new section is 42.
		int sectionID = Integer.parseInt(TestDatabase.queryFirst(
				"SELECT COALESCE(MAX(section_id), 0) + 1 FROM option_entry"));
		String name = TestDatabase.unique("option");
		insert("INSERT INTO option_entry (section_id, name, type) VALUES (?, ?, ?)", sectionID, name,
				type.getValue());

		// getOption must find the row just inserted by its name within that section ID; a null
		// result fails the assertion below.
		Option option = new OptionSection(new OptionSectionID(sectionID), "section").getOption(name);
		assertNotNull(option);
		assertEquals(type, option.getType());
		return option;
	}

	private static void addValue(Option option, ServerID serverID, String value) throws SQLException {
		// A null ServerID passes null as server_id, which marks the row as the default read by the
		// getters with a null or unmatched server.
		insert("INSERT INTO option_value (option_id, server_id, value) VALUES (?, ?, ?)", option
				.getOptionID().getValue(), serverID == null ? null : serverID.getValue(), value);
	}

	private static void insert(String sql, Object... params) throws SQLException {
		// Parameters bind in order from index 1, and the connection goes back through
		// closeConnection even if the update throws.
		Connection connection = DATA_SOURCE.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			DATA_SOURCE.closeConnection(connection);
		}
	}
}
