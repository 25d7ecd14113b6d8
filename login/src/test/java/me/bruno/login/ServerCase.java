package me.bruno.login;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.After;
import org.junit.Before;

/**
 * Runs the built plug-in jar on the stand-in server, in a clean server folder (the working
 * directory), and reads what the console and the players are shown.
 */
public abstract class ServerCase {

	protected CraftServer server;
	private final PrintStream console = System.out, errors = System.err;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void cleanFolder() {
		delete(new File("plugins"));
		delete(new File("accounts.yml"));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.setOut(console);
		System.setErr(errors);
	}

	/** Settings are pairs of a config.yml path and its value, written before the start. */
	protected void start(Object... settings) throws Exception {
		YamlConfiguration config = new YamlConfiguration();
		for (int i = 0; i < settings.length; i += 2)
			config.set((String) settings[i], settings[i + 1]);
		if (settings.length > 0)
			config.save(new File("plugins/Security/config.yml"));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		System.setErr(System.out);
		server = new CraftServer(new File(System.getProperty("plugin.jar")));
	}

	/** Asserts that what was printed since the last call holds each text, and returns it. */
	protected String expect(String... texts) {
		String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		printed.reset();
		for (String text : texts)
			assertTrue("expected: " + text + "\nprinted:\n" + out, out.contains(text));
		return out;
	}

	protected void chat(String name, String... lines) {
		for (String line : lines)
			server.chat(name, line);
	}

	protected void register(String name, String password) {
		server.join(name);
		server.chat(name, "/register " + password + " " + password);
	}

	protected void ticks(int count) {
		for (int i = 0; i < count; i++)
			server.tick();
	}

	protected YamlConfiguration accounts() {
		return YamlConfiguration.loadConfiguration(new File("accounts.yml"));
	}

	protected UUID uuid(String name) {
		return server.online.containsKey(name.toLowerCase()) ? server.online.get(name.toLowerCase()).getUniqueId()
				: server.offline.get(name.toLowerCase()).getUniqueId();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
