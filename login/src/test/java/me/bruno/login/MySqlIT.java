/*
 * Runs the plug-in against MariaDB on localhost and reads its tables directly through JDBC. Before
 * every test the four tables are dropped, so the plug-in has to create them again at start.
 */
package me.bruno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

/** Needs MariaDB on localhost with the database and user of config.yml (.ci/run makes them). */
public class MySqlIT extends ServerCase {

	/**
	 * A new connection on each call; callers close it with try-with-resources.
	 */
	private static Connection database() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/loginplugin", "loginplugin", "loginplugin");
	}

	@Before
	public void dropTables() throws SQLException {
		try (Connection db = database()) {
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS accounts, login, dates, pins");
		}
	}

	/**
	 * Binds the player's UUID string to the single placeholder and returns the first column of the
	 * first row, or null when no row matches.
	 */
	private String value(String sql, String name) throws SQLException {
		try (Connection db = database(); PreparedStatement s = db.prepareStatement(sql)) {
			s.setString(1, uuid(name).toString());
			ResultSet rs = s.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The login table holds a row for each logged-in player: Alice1 has one after registering, and
	 * after the reload Staff1 has none. The PIN has to survive a password change and show up for
	 * staff.
	 */
	@Test
	public void accountsLiveInMariaDb() throws Exception {
		start("mysql.enabled", true);
		expect("Conexão com o banco de dados aberta!");
		register("Alice1", "abc123");
		assertEquals("abc123", value("SELECT password FROM accounts WHERE player = ?", "Alice1"));
		assertNotNull(value("SELECT player FROM login WHERE player = ?", "Alice1"));
		server.chat("Alice1", "/pin gerar");
		String pin = value("SELECT pin FROM pins WHERE player = ?", "Alice1");
		server.chat("Alice1", "/changePassword abc123 new123");
		expect("§aSeu PIN é §f" + pin, "Sua senha agora é §fnew123");
		assertEquals(pin, value("SELECT pin FROM pins WHERE player = ?", "Alice1"));
		register("Staff1", "abc123");
		server.op("Staff1");
		chat("Staff1", "/setPassword Alice1 set123", "/pin ver Alice1");
		expect("A senha de §fAlice1 §aagora é §fset123", "O PIN de §fAlice1 §aé §f" + pin);
		assertEquals("set123", value("SELECT password FROM accounts WHERE player = ?", "Alice1"));
		server.join("Bobby1");
		server.reload();
		assertNull(value("SELECT player FROM login WHERE player = ?", "Staff1"));
		server.chat("Alice1", "/login set123");
		server.chat("Bobby1", "/register abcdef abcdef");
		expect("[Alice1] §aLogado com sucesso!", "[Bobby1] §aConta criada!");
		assertNotNull(value("SELECT player FROM login WHERE player = ?", "Alice1"));
		// Kills every other connection of the plug-in's user. The next chat then makes the plug-in
		// meet a dropped link, and the driver reports Communications link failure.
		try (Connection db = database()) {
			ResultSet rs = db.createStatement().executeQuery("SELECT ID FROM information_schema.PROCESSLIST"
					+ " WHERE USER = 'loginplugin' AND ID <> CONNECTION_ID()");
			while (rs.next())
				db.createStatement().execute("KILL " + rs.getLong(1));
		}
		server.chat("Alice1", "hello");
		expect("Communications link failure");
		server.stop();
		expect("Conexão com o banco de dados fechada!");
	}

	/**
	 * Port 1 has no database, so the connection fails at start and the plug-in disables itself;
	 * registering afterwards only prints that Security is disabled.
	 */
	@Test
	public void aFailedConnectionDisablesThePlugin() throws Exception {
		start("mysql.enabled", true, "mysql.port", 1);
		expect("Impossível conectar com o banco de dados! Desativado plugin...");
		register("Alice1", "abc123");
		expect("Security is disabled");
	}
}
