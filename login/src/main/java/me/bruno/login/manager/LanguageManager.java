/*
 * Resolves the language file named by the "language" config key as "<language>.yml" in the plugin
 * data folder. When that file is missing, it is extracted from the bundled resource of the same
 * name. Both methods rebuild the path on each call, so a changed config value takes effect right
 * away.
 */
package me.bruno.login.manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.bruno.login.Main;

import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
	
	private Main plugin = Main.getPlugin();
	
	public YamlConfiguration getFileLanguage() throws FileNotFoundException {
	    File file = new File(Main.getPlugin().getDataFolder(), this.plugin.getConfig().getString("language") + ".yml");
	    // A missing file can only be recovered from a bundled resource, so if neither exists the
	    // caller gets the full path in the exception.
	    if(!file.exists() && Main.getPlugin().getResource(file.getName()) == null) throw new FileNotFoundException(file.getPath());
	    if(!file.exists()) Main.getPlugin().saveResource(this.plugin.getConfig().getString("language") + ".yml", false);
	    return YamlConfiguration.loadConfiguration(file);
	}
	
	/**
	 * If the file exists, it is loaded and written back to the same path; otherwise the bundled
	 * copy is extracted and the loaded config is not saved.
	 */
	public void saveFileLanguage() throws FileNotFoundException {
		File file = new File(Main.getPlugin().getDataFolder(), this.plugin.getConfig().getString("language") + ".yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
	    if(!file.exists() && Main.getPlugin().getResource(file.getName()) == null) throw new FileNotFoundException(file.getPath());
	    if(!file.exists()) Main.getPlugin().saveResource(this.plugin.getConfig().getString("language") + ".yml", false);
		else try { config.save(file); } catch (IOException e) { e.printStackTrace(); }
	}
	
}
