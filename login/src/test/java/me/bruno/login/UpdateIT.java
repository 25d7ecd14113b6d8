package me.bruno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.SpigetStandIn;

/** The update check against the Spiget stand-in, which serves the built jar as the latest version. */
public class UpdateIT extends ServerCase {

	private HttpServer spiget;

	/**
	 * Port 0 lets the system pick a free port. The property has to be set before start, because
	 * the check runs during start.
	 */
	private void spiget(String version, boolean external) throws Exception {
		spiget = SpigetStandIn.start(0, new File(System.getProperty("plugin.jar")), version, external);
		System.setProperty("spiget.api", "http://localhost:" + spiget.getAddress().getPort() + "/v2");
		start("configuration.updaterEnabled", true);
	}

	@After
	public void stopSpiget() {
		spiget.stop(0);
		System.clearProperty("spiget.api");
	}

	@Test
	public void aNewerVersionIsDownloadedIntoTheUpdateFolder() throws Exception {
		// "v2.0" reduces to the numbers 2 and 0, newer than 1.0, so the jar is written under its
		// own name.
		spiget("v2.0", false);
		expect("§eHá uma nova versão do Security.", "§aSecurity atualizado de §f1.0 §apara §f2.0");
		assertTrue(new File("plugins/update/Security.jar").isFile());
	}

	@Test
	public void theReasonIsSaidWhenTheDownloadFails() throws Exception {
		// A plain file named plugins/update stands where the update folder must go, so the
		// download fails with the folder reason.
		new File("plugins").mkdirs();
		new File("plugins/update").createNewFile();
		spiget("2.0", false);
		expect("§cNão foi possível atualizar o Security: a pasta de atualização não pôde ser criada");
	}

	@Test
	public void anExternalResourceIsNotDownloaded() throws Exception {
		spiget("2.0", true);
		expect("§eA nova versão não pode ser baixada automaticamente");
	}

	/**
	 * 1.0 against 1.0 is not newer, so nothing at all is printed.
	 */
	@Test
	public void anEqualVersionPrintsNothing() throws Exception {
		spiget("1.0", false);
		assertEquals("", expect());
	}
}
