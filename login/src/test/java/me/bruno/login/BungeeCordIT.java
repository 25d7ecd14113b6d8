/*
 * Checks that with BungeeCord enabled, a joining player is sent by plug-in message to the first
 * login server and moved to the set y of 100. After registering, the player goes to the first
 * fallback server at y 64, and a later login sends them to the fallback server again.
 */
package me.bruno.login;

import java.util.Arrays;

import org.junit.Test;

public class BungeeCordIT extends ServerCase {

	@Test
	public void playersAreSentToTheFirstLoginThenFallbackServer() throws Exception {
		start("bungeecord.enabled", true, "bungeecord.loginserver.servers", Arrays.asList("login1", "login2"),
				"bungeecord.loginserver.location.y", 100, "bungeecord.fallbackserver.servers", Arrays.asList("lobby1", "lobby2"));
		server.join("Alice1");
		expect("[Alice1] plugin message on BungeeCord: Connect login1", "[Alice1] teleported to world 0.0 100.0 0.0");
		server.chat("Alice1", "/register abc123 abc123");
		expect("[Alice1] plugin message on BungeeCord: Connect lobby1", "[Alice1] teleported to world 0.0 64.0 0.0");
		server.quit("Alice1");
		server.join("Alice1");
		server.chat("Alice1", "/login abc123");
		expect("[Alice1] plugin message on BungeeCord: Connect lobby1");
	}
}
