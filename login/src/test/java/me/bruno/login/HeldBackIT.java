/*
 * Checks that a player who is not logged in is kept from chatting, typing commands, breaking,
 * placing, hitting and moving, and that each unlogged switch in config.yml lets its own action
 * through. The /registrar alias creates the account, and after rejoining, security:login is
 * accepted while other:login is cancelled.
 */
package me.bruno.login;

import org.junit.Test;

/** What a player who is not logged in may do. */
public class HeldBackIT extends ServerCase {

	@Test
	public void playersNotLoggedInAreHeldBack() throws Exception {
		start();
		server.join("Alice1");
		server.chat("Alice1", "hello");
		server.chat("Alice1", "/pin");
		server.breakBlock("Alice1");
		server.place("Alice1");
		server.hit("Alice1", "Alice1");
		server.move("Alice1", 1);
		server.move("Alice1", -1);
		expect("§cRegistre-se antes", "chat cancelled", "command cancelled", "break cancelled", "place cancelled",
				"hit Alice1 cancelled", "move cancelled", "move went through");
		server.chat("Alice1", "/registrar abc123 abc123");
		server.quit("Alice1");
		server.join("Alice1");
		chat("Alice1", "/other:login abc123", "/security:login abc123");
		server.move("Alice1", 1);
		expect("[Alice1] command cancelled", "§cEntre antes", "[Alice1] §aLogado com sucesso!", "[Alice1] move went through");
	}

	/**
	 * With every switch on, even /login from an unregistered player reaches the command, which
	 * answers with the register usage.
	 */
	@Test
	public void eachSwitchLetsItsActionThrough() throws Exception {
		start("unlogged.canChat", true, "unlogged.canTypeCommands", true, "unlogged.canBreakBlock", true,
				"unlogged.canPlaceBlock", true, "unlogged.canPvP", true, "unlogged.canMove", true);
		server.join("Alice1");
		server.chat("Alice1", "hello");
		server.chat("Alice1", "/login abc123");
		server.breakBlock("Alice1");
		server.place("Alice1");
		server.hit("Alice1", "Alice1");
		server.move("Alice1", 1);
		expect("<Alice1> hello", "[Alice1] §7Use /register", "break went through", "place went through",
				"hit Alice1 went through", "move went through");
	}
}
