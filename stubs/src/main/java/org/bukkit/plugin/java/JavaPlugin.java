// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private String name;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader loader;
	private final List<PluginCommand> commands = new ArrayList<>();
	private FileConfiguration config;
	private boolean enabled;

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** Loads the plug-in that the jar's plugin.yml names, with its commands. */
	public static JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, JavaPlugin.class.getClassLoader()) {
			// The jar's own classes are taken from the jar first, so that each load of it starts afresh.
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				// Bukkit's plug-in class loader asks the server's loader first and only then the
				// jar, so a class that both hold comes from the server there but from the jar
				// here.
				synchronized (getClassLoadingLock(className)) {
					Class<?> loaded = findLoadedClass(className);
					if (loaded != null)
						return loaded;
					try {
						return findClass(className);
					} catch (ClassNotFoundException e) {
						return super.loadClass(className, resolve);
					}
				}
			}
		};
		URL yml = loader.findResource("plugin.yml");
		if (yml == null)
			throw new IllegalArgumentException(jar + " holds no plugin.yml");
		YamlConfiguration info;
		try (Reader in = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
			info = YamlConfiguration.loadConfiguration(in);
		}
		JavaPlugin plugin = Class.forName(info.getString("main"), true, loader).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.name = info.getString("name");
		plugin.description = new PluginDescriptionFile(info.getString("version"));
		plugin.dataFolder = new File("plugins", plugin.name);
		plugin.loader = loader;
		Object commands = info.get("commands");
		if (commands instanceof Map)
			for (Object command : ((Map<?, ?>) commands).keySet())
				plugin.commands.add(new PluginCommand(command.toString(), info.getStringList("commands." + command + ".aliases")));
		return plugin;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Calls onEnable or onDisable when the state changes. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public String getName() {
		return name;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The command of that name or alias, in any case. */
	public PluginCommand getCommand(String name) {
		for (PluginCommand command : commands)
			if (command.getName().equalsIgnoreCase(name) || command.getAliases().stream().anyMatch(name::equalsIgnoreCase))
				return command;
		return null;
	}

	/** plugins/<name>/config.yml, with the jar's config.yml as its defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			URL defaults = loader.findResource("config.yml");
			if (defaults != null) {
				try (Reader in = new InputStreamReader(defaults.openStream(), StandardCharsets.UTF_8)) {
					config.setDefaults(YamlConfiguration.loadConfiguration(in));
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	/** Writes the jar's config.yml only when the file is missing. */
	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists())
			saveResource("config.yml", false);
	}

	/** The jar's file at that path, or null. */
	public InputStream getResource(String path) {
		try {
			URL resource = loader.findResource(path);
			return resource == null ? null : resource.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String path, boolean replace) {
		URL resource = loader.findResource(path);
		if (resource == null)
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + name);
		File file = new File(dataFolder, path);
		// An existing file is kept without a word here, where Bukkit logs a warning that it
		// already exists.
		if (file.exists() && !replace)
			return;
		file.getParentFile().mkdirs();
		try (InputStream in = resource.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}
}
