/*
 * Checks a first start with the default settings: config.yml and accounts.yml are written, a new
 * player is asked to register and /register logs them in, and every command answers a logged-in
 * player. The second test sets language to en but edits pt-br.yml, and the edited message is shown
 * with %line% turned into a line break and &c into §c.
 */
package me.bruno.login;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class StartIT extends ServerCase {

	@Test
	public void startWritesItsFilesAndEveryCommandAnswers() throws Exception {
		start();
		assertTrue(new File("plugins/Security/config.yml").isFile());
		assertTrue(new File("accounts.yml").isFile());
		register("Bruno123", "abc123");
		expect("[Bruno123] title: §a§lREGISTRE-SE", "[Bruno123] §aConta criada! Sua senha é §fabc123",
				"[Bruno123] title: §a§lAUTENTICADO");
		chat("Bruno123", "/register abc123 abc123", "/login abc123", "/changePassword", "/setPassword", "/pin");
		expect("Você já tem uma conta", "Você já está logado", "Use /changepassword", "Você não tem permissão",
				"Use /pin gerar");
	}

	@Test
	public void messagesAreReadFromTheLanguageFile() throws Exception {
		start("language", "en");
		File file = new File("plugins/Security/pt-br.yml");
		YamlConfiguration language = YamlConfiguration.loadConfiguration(file);
		language.set("messages.registerUse", "&cUse%line%/register");
		language.save(file);
		server.join("Bruno123");
		server.chat("Bruno123", "/register");
		expect("[Bruno123] §cUse\n/register");
	}
}
