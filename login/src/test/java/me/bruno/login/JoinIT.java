/*
 * Checks how joining and leaving drive the plug-in's state: kick timers per player, nick length, a
 * name already online in another case, logging out and clearing wrong tries on quit, and asking
 * everyone again after a reload. Time is moved with ticks, and an unlogged player is kicked at
 * tick 600.
 */
package me.bruno.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Joining, quitting, names already online and reloading with players online. */
public class JoinIT extends ServerCase {

	/**
	 * Alice1 registers and Bobby1 does not; after 599 ticks nobody is kicked, and the 600th tick
	 * kicks Bobby1 only.
	 */
	@Test
	public void eachPlayerIsKickedOnTimeByTheirOwnTimer() throws Exception {
		start();
		server.join("Alice1");
		server.join("Bobby1");
		expect("[Alice1] title: §a§lREGISTRE-SE", "[Bobby1] title: §a§lREGISTRE-SE");
		server.chat("Alice1", "/register abc123 abc123");
		ticks(599);
		assertFalse(expect().contains("kicked"));
		ticks(1);
		assertFalse(expect("[Bobby1] kicked: §cVocê demorou demais").contains("[Alice1] kicked"));
	}

	/**
	 * Bob12 has 5 letters and is kicked as too short, so 6 is the least allowed, and 17 letters
	 * are too many. Neither leaves a timer behind after 601 ticks.
	 */
	@Test
	public void nicksTooLongOrTooShortAreKicked() throws Exception {
		start();
		server.join("Bob12");
		server.join("Abcdefghijklmnopq");
		expect("[Bob12] kicked: §cSeu nick precisa ter mais de 5 letras.",
				"[Abcdefghijklmnopq] kicked: §cSeu nick tem mais de 16 letras.");
		ticks(601);
		assertTrue(server.tasks.isEmpty());
	}

	/**
	 * alice1 differs from the online Alice1 only in case; it is refused at join, and the online
	 * player is warned.
	 */
	@Test
	public void aNameAlreadyOnlineIsRefusedWhileOthersJoin() throws Exception {
		start();
		server.join("Alice1");
		server.join("Bobby1");
		assertFalse(expect("[Bobby1] joined").contains("Exception"));
		server.join("alice1");
		expect("[alice1] refused: §cJá há um jogador online com esse nick.", "[Alice1] §cAlguém tentou entrar com o seu nick!");
	}

	/**
	 * After two wrong tries and a quit, the next wrong try reports 2 left, so the count restarted
	 * from 3.
	 */
	@Test
	public void quittingLogsOutClearsTriesAndStopsTheTimer() throws Exception {
		start();
		register("Alice1", "abc123");
		server.quit("Alice1");
		assertFalse(accounts().getBoolean("users." + uuid("Alice1") + ".logged"));
		server.join("Alice1");
		chat("Alice1", "/login wrong1", "/login wrong2");
		server.quit("Alice1");
		server.tick();
		assertTrue(server.tasks.isEmpty());
		expect();
		server.join("Alice1");
		server.chat("Alice1", "/login wrong3");
		assertFalse(expect("[Alice1] title: §e§lFAÇA LOGIN", "Restam 2 tentativas").contains("Resta 1 tentativa"));
	}

	/**
	 * After the reload Alice1 is asked to log in and marked logged out, and Bobby1 is asked to
	 * register. Both timers restart, so after 600 ticks only Alice1, who stayed unlogged, is
	 * kicked.
	 */
	@Test
	public void reloadAsksEveryOnlinePlayerAgain() throws Exception {
		start();
		register("Alice1", "abc123");
		server.join("Bobby1");
		expect();
		server.reload();
		expect("[Alice1] title: §e§lFAÇA LOGIN", "[Bobby1] title: §a§lREGISTRE-SE");
		assertFalse(accounts().getBoolean("users." + uuid("Alice1") + ".logged"));
		server.chat("Bobby1", "/register abcdef abcdef");
		expect("[Bobby1] §aConta criada!");
		ticks(600);
		assertFalse(expect("[Alice1] kicked").contains("[Bobby1] kicked"));
	}
}
