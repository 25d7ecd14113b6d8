/*
 * Resolves the language file named by the config's "language" value plus ".yml" in the plugin data
 * folder, copying the bundled resource of that name there when the file is absent. getFileLanguage
 * returns the loaded YAML, while saveFileLanguage writes the file back.
 */
package me.bruno.login.manager;

import java.io.File;
import java.io.IOException;

import me.bruno.login.Main;

import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
	
	private Main m = Main.getPlugin();
	
	@SuppressWarnings("deprecation")
	public YamlConfiguration getFileLanguage(){
		File configFile = new File(Main.getPlugin().getDataFolder(), m.getConfig().getString("language") + ".yml");
		// saveResource with replace set to false only extracts the bundled copy, so an edited file
		// on disk is never overwritten.
		if (!configFile.exists()) {
			Main.getPlugin().saveResource(m.getConfig().getString("language") + ".yml", false);
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		return config;
	}
	
	@SuppressWarnings("deprecation")
	public void saveFileLanguage(){
		File configFile = new File(Main.getPlugin().getDataFolder(), m.getConfig().getString("language") + ".yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		// The configuration is loaded before this check, so when the file exists it is written
		// back with the content that was just read.
		if (!configFile.exists()) {
			Main.getPlugin().saveResource(m.getConfig().getString("language") + ".yml", false);
		} else {
			try {
				config.save(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
