/*
 * Checks a Spigot resource for a newer release through the Spiget web API and can copy that
 * release into the server's update folder under the plug-in's own jar name. checkForUpdate fetches
 * the resource and then its latest version as JSON, parses both with Gson and keeps them in
 * latestResourceInfo. downloadUpdate only reads that field, so it finds an update only after a
 * successful check. Both methods reach the API through open, which takes the base address from the
 * spiget.api property or the public default. A failed download returns false and stores its cause
 * in failReason for getFailReason, and a later successful download does not clear it.
 */
package me.bruno.login.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.Gson;

/**
 * Asks the Spiget API about a resource and downloads its latest version into the server's update
 * folder. The system property spiget.api sets the API's base address.
 */
public class SpigetUpdate {

	/**
	 * Why downloadUpdate returned false; each value is set by exactly one branch there.
	 */
	public enum DownloadFailReason {
		EXTERNAL_DISALLOWED, NO_DOWNLOAD, NO_PLUGIN_FILE, NO_UPDATE, NO_UPDATE_FOLDER, UNKNOWN
	}

	private final JavaPlugin plugin;
	private final int resourceId;
	/**
	 * Null until checkForUpdate's first fetch succeeds; the second fetch may throw after this is
	 * set, so downloadUpdate checks latestVersion as well.
	 */
	private ResourceInfo latestResourceInfo;
	/**
	 * Null until a download fails, and kept through later calls.
	 */
	private DownloadFailReason failReason;

	public SpigetUpdate(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	public ResourceInfo getLatestResourceInfo() {
		return latestResourceInfo;
	}

	public DownloadFailReason getFailReason() {
		return failReason;
	}

	/**
	 * Any IO or runtime failure, a bad JSON shape included, is only printed to the console, and
	 * then the callback is not called at all. The third argument tells the callback whether
	 * downloadUpdate could fetch the file: the resource is not external and its file type is .jar.
	 */
	public void checkForUpdate(UpdateCallback callback) {
		try {
			latestResourceInfo = get("/resources/" + resourceId, ResourceInfo.class);
			// The version comes from a separate endpoint and is hung on the resource info, so
			// isNewer and downloadUpdate read both from one field.
			latestResourceInfo.latestVersion = get("/resources/" + resourceId + "/versions/latest", ResourceVersion.class);
		} catch (IOException | RuntimeException e) {
			Bukkit.getConsoleSender().sendMessage("[" + plugin.getName() + "] Could not check for updates: " + e);
			return;
		}
		if (isNewer()) {
			// The address given is the same download endpoint that downloadUpdate opens.
			callback.updateAvailable(latestResourceInfo.latestVersion.name, api() + "/resources/" + resourceId + "/download",
					!latestResourceInfo.external && ".jar".equals(latestResourceInfo.file.type));
		} else {
			callback.upToDate();
		}
	}

	/** Writes the latest version into the update folder under the name of the plug-in's own jar. */
	public boolean downloadUpdate() {
		// The checks run in this order, so a missing or not newer version is reported before an
		// external or non-jar file.
		if (latestResourceInfo == null || latestResourceInfo.latestVersion == null || !isNewer())
			return fail(DownloadFailReason.NO_UPDATE);
		if (latestResourceInfo.external)
			return fail(DownloadFailReason.EXTERNAL_DISALLOWED);
		if (!".jar".equals(latestResourceInfo.file.type))
			return fail(DownloadFailReason.NO_PLUGIN_FILE);
		File folder = Bukkit.getUpdateFolderFile();
		// An existing folder is used as it is; a plain file at that path fails both isDirectory
		// and mkdirs, which gives NO_UPDATE_FOLDER.
		if (!folder.isDirectory() && !folder.mkdirs())
			return fail(DownloadFailReason.NO_UPDATE_FOLDER);
		try {
			// The plug-in's jar is located from where its class was loaded. A jar named
			// Security.jar is therefore written as Security.jar in the update folder.
			File jar = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			try (InputStream in = open("/resources/" + resourceId + "/download")) {
				// REPLACE_EXISTING lets a second download overwrite one already waiting in the
				// folder.
				Files.copy(in, new File(folder, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			return fail(DownloadFailReason.NO_DOWNLOAD);
		} catch (URISyntaxException | RuntimeException e) {
			return fail(DownloadFailReason.UNKNOWN);
		}
	}

	/**
	 * Records the reason and returns false, so each failure branch is a single return.
	 */
	private boolean fail(DownloadFailReason reason) {
		failReason = reason;
		return false;
	}

	/** Whether the latest version is newer than plugin.yml's, comparing their numbers in turn. */
	private boolean isNewer() {
		int[] latest = numbers(latestResourceInfo.latestVersion.name);
		int[] current = numbers(plugin.getDescription().getVersion());
		for (int i = 0; i < Math.max(latest.length, current.length); i++) {
			int a = i < latest.length ? latest[i] : 0;
			int b = i < current.length ? current[i] : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}

	/**
	 * Splits on runs of non-digits and drops the empty leading part, so "v2.0-b3" gives [2, 0, 3]
	 * and a name with no digits gives an empty array. A digit run too long for an int makes
	 * parseInt throw NumberFormatException.
	 */
	private static int[] numbers(String version) {
		return Arrays.stream(version.split("[^0-9]+")).filter(part -> !part.isEmpty()).mapToInt(Integer::parseInt).toArray();
	}

	/**
	 * Read on every call, so setting the property at run time, as UpdateIT does, takes effect on
	 * the next request.
	 */
	private static String api() {
		return System.getProperty("spiget.api", "https://api.spiget.org/v2");
	}

	/**
	 * Timeouts of 5 s to connect and 10 s to read bound how long a dead API can hold the caller.
	 * getInputStream throws IOException on an HTTP error status.
	 */
	private InputStream open(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(api() + path).openConnection();
		connection.setRequestProperty("User-Agent", plugin.getName());
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		return connection.getInputStream();
	}

	/**
	 * The reader is closed by try-with-resources once Gson has parsed it; an empty body makes
	 * fromJson return null.
	 */
	private <T> T get(String path, Class<T> type) throws IOException {
		try (Reader in = new InputStreamReader(open(path), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, type);
		}
	}
}
