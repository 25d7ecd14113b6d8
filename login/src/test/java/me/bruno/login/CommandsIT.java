package me.bruno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account commands, with the accounts in accounts.yml. */
public class CommandsIT extends ServerCase {

	/**
	 * Five tries in turn: no words, two different words, five letters, a good pair, and the same
	 * pair once the account exists. Only the fourth stores the password, exactly as typed.
	 */
	@Test
	public void registerChecksItsWords() throws Exception {
		start();
		server.join("Alice1");
		chat("Alice1", "/register", "/register abc123 ABC123", "/register abc12 abc12", "/register abc123 abc123",
				"/register abc123 abc123");
		expect("Use /register <senha> <senha>", "As senhas não são iguais", "pelo menos 6 letras", "Conta criada",
				"Você já tem uma conta");
		assertEquals("abc123", accounts().getString("users." + uuid("Alice1") + ".password"));
	}

	/**
	 * The bare /login costs no try. The first wrong password leaves 2 tries, the second leaves 1
	 * and the third kicks. A rejoin can still log in with the right password, and a second /login
	 * is refused as already logged in.
	 */
	@Test
	public void loginCountsWrongTriesThenKicks() throws Exception {
		start();
		register("Alice1", "abc123");
		server.quit("Alice1");
		server.join("Alice1");
		chat("Alice1", "/login", "/login ABC123", "/login wrong2", "/login wrong3");
		expect("Use /login <senha>", "Restam 2 tentativas", "Resta 1 tentativa",
				"[Alice1] kicked: §cVocê errou a senha vezes demais.");
		server.join("Alice1");
		chat("Alice1", "/login abc123", "/login abc123");
		expect("[Alice1] §aLogado com sucesso!", "Você já está logado");
	}

	/**
	 * The PIN is read right after /pin gerar, so the last assertion can show that a password
	 * change leaves it untouched.
	 */
	@Test
	public void changePasswordNeedsTheOldOneAndKeepsThePin() throws Exception {
		start();
		register("Alice1", "abc123");
		server.chat("Alice1", "/pin gerar");
		String pin = accounts().getString("pins." + uuid("Alice1"));
		chat("Alice1", "/changePassword wrong1 new123", "/changePassword abc123 new123");
		expect("§aSeu PIN é §f" + pin, "A senha antiga está incorreta", "Sua senha agora é §fnew123");
		assertEquals("new123", accounts().getString("users." + uuid("Alice1") + ".password"));
		assertEquals(pin, accounts().getString("pins." + uuid("Alice1")));
	}

	/**
	 * Before being opped Staff1 is refused. Gone12 has left and Nobody1 never joined, so they get
	 * the offline and unknown replies, and setting the password Alice1 already has is refused. The
	 * console can also set it, shown to the player as CONSOLE.
	 */
	@Test
	public void setPasswordIsForStaffOnOnlinePlayers() throws Exception {
		start();
		register("Gone12", "abc123");
		server.quit("Gone12");
		register("Staff1", "abc123");
		register("Alice1", "abc123");
		server.quit("Alice1");
		server.join("Alice1");
		server.chat("Staff1", "/setPassword Alice1 new123");
		expect("[Staff1] §cVocê não tem permissão.");
		server.op("Staff1");
		chat("Staff1", "/setPassword Alice1", "/setPassword Gone12 new123", "/setPassword Nobody1 new123",
				"/setPassword Alice1 abc123", "/setPassword Alice1 new123");
		expect("Use /setpassword", "§fGone12 §cestá offline", "§fNobody1 §cnão existe", "A senha de §fAlice1 §cjá é",
				"[Alice1] §eStaff1 §amudou a sua senha para §fnew123", "[Staff1] §aA senha de §fAlice1 §aagora é §fnew123");
		assertEquals("new123", accounts().getString("users." + uuid("Alice1") + ".password"));
		server.run("/setPassword Alice1 con123");
		expect("[Alice1] §eCONSOLE §amudou a sua senha para §fcon123");
	}

	/**
	 * A player gets usage, one PIN from gerar, a refused second gerar, no permission for ver and
	 * an unknown option reply. Once opped, the bare /pin lists the staff options, Staff1 has no
	 * PIN, Alice1's PIN is shown, Nobody1 is reported offline and regerar replaces Alice1's PIN.
	 */
	@Test
	public void pinWordsForPlayersAndStaff() throws Exception {
		start();
		register("Alice1", "abc123");
		register("Staff1", "abc123");
		chat("Alice1", "/pin", "/pin gerar", "/pin gerar", "/pin ver Alice1", "/pin voar");
		expect("[Alice1] §7Use /pin gerar", "Seu PIN é", "Você já tem um PIN", "Você não tem permissão",
				"Opção desconhecida");
		String pin = accounts().getString("pins." + uuid("Alice1"));
		server.op("Staff1");
		chat("Staff1", "/pin", "/pin ver Staff1", "/pin ver Alice1", "/pin ver Nobody1", "/pin regerar Alice1");
		expect("[Staff1] §7Use /pin regerar", "[Staff1] §7Use /pin ver", "§fStaff1 §cnão tem PIN",
				"O PIN de §fAlice1 §aé §f" + pin, "§fNobody1 §cestá offline", "[Alice1] §eStaff1 §atrocou o seu PIN");
		assertNotEquals(pin, accounts().getString("pins." + uuid("Alice1")));
	}

	/**
	 * Two wrong PINs lock out even the right one, and the message names pinTime's 5 seconds, which
	 * is 100 ticks at 20 a second. The right PIN then logs in and shows the AUTENTICADO title.
	 * After one more tick no scheduled task is left.
	 */
	@Test
	public void pinRecoveryLogsInAndLocksForPinTimeAfterTwoWrongTries() throws Exception {
		start("configuration.pinTime", 5);
		register("Alice1", "abc123");
		server.chat("Alice1", "/pin gerar");
		String pin = accounts().getString("pins." + uuid("Alice1"));
		server.quit("Alice1");
		server.join("Alice1");
		chat("Alice1", "/pin recuperar x", "/pin recuperar y", "/pin recuperar " + pin);
		expect("PIN incorreto! Resta 1 tentativa.", "PIN incorreto! Tente de novo", "Aguarde 5 segundos");
		ticks(100);
		chat("Alice1", "/pin recuperar " + pin, "/pin recuperar " + pin);
		expect("[Alice1] §aLogado com sucesso!", "[Alice1] title: §a§lAUTENTICADO", "Você já está logado");
		server.tick();
		assertTrue(server.tasks.isEmpty());
	}
}
