/*
 * Bootstraps a Bukkit login plugin: on enable it stores a static instance, writes the language
 * file and builds the login manager, retrying once with pt-br if that fails. It then optionally
 * checks Spiget for updates, wires commands and listeners, saves the accounts YAML and opens MySQL
 * when enabled. Static helpers give other classes localized messages, the shared accounts
 * configuration and title packets sent through the 1.8 server internals. onDisable closes MySQL
 * under the same flag used to open it.
 */
package me.bruno.login;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.google.gson.JsonPrimitive;

import me.bruno.login.events.Eventos;
import me.bruno.login.manager.LanguageManager;
import me.bruno.login.manager.LoginManager;
import me.bruno.login.manager.MySql;
import me.bruno.login.manager.SpigetUpdate;
import me.bruno.login.manager.UpdateCallback;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Set at the start of onEnable, so getPlugin returns null before the plugin is enabled.
	 */
	private static Main plugin;

	public static Main getPlugin() { return plugin; }
	
	/**
	 * Loads the language file anew on each call and reads messages.<loc>, turning & into § and
	 * %line% into a newline; for example "&aHi%line%there" becomes "§aHi", a newline, then
	 * "there". Returns null when the language file can't be found.
	 */
	public static String getString(final String loc){
		try {
			return new LanguageManager().getFileLanguage().getString("messages." + loc).replace("&", "§").replace("%line%", "\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onEnable() {
		
		// Assigned first so anything run during enable can reach the instance through getPlugin.
		plugin = this;
		
		try {
			new LanguageManager().saveFileLanguage();
			new LoginManager();
		} catch (FileNotFoundException e1) {
			// A missing language file forces the setting to pt-br and saves it before the single
			// retry; a second failure is only printed.
			getConfig().set("language", "pt-br");
			saveConfig();
			
			try {
				new LanguageManager().saveFileLanguage();
				new LoginManager();
				saveDefaultConfig();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		
		if (getConfig().getBoolean("configuration.updaterEnabled")) {
			SpigetUpdate updater = new SpigetUpdate(this, 42077);
			updater.checkForUpdate(new UpdateCallback() {
				
				@Override
				public void updateAvailable(String newVersion, String downloadUrl, boolean canAutoDownload) {
					
					Bukkit.getConsoleSender().sendMessage(getString("updater.process.check"));
					
					// Without auto download, only a console notice is shown and nothing is
					// fetched.
					if (canAutoDownload) {
						if (updater.downloadUpdate()) {
							
							// Both versions drop "v", and the latest also drops brackets, so
							// "[v2.1]" prints as "2.1".
							Bukkit.getConsoleSender().sendMessage(getString("updater.success.updated")
									.replace("%old-version%", getPlugin().getDescription().getVersion().replace("v", ""))
									.replace("%new-version%", updater.getLatestResourceInfo().latestVersion.name.replace("v", "").replace("[", "").replace("]", "")));
							
						} else {
							
    						String reason = null;
								
							// Each download fail reason maps to its own message key.
							if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.EXTERNAL_DISALLOWED) {
								reason = getString("updater.reasons.external-disallowed");
							} else if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.NO_DOWNLOAD){
								reason = getString("updater.reasons.no-download");
							} else if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.NO_PLUGIN_FILE){
								reason = getString("updater.reasons.no-file");
							} else if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.NO_UPDATE){
								reason = getString("updater.reasons.no-update");
							} else if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.NO_UPDATE_FOLDER){
								reason = getString("updater.reasons.no-folder");
							} else if (updater.getFailReason() == SpigetUpdate.DownloadFailReason.UNKNOWN){
								reason = getString("updater.reasons.unknown");
							}
								
							Bukkit.getConsoleSender().sendMessage(getString("updater.cannotUpdate").replace("%reason%", reason));
							
						}
					} else {
						Bukkit.getConsoleSender().sendMessage(getString("updater.no-available-update"));
					}
					
				}
				
				@Override
				public void upToDate() {
				}
		    });
		}
    
		registerCommands();
		registerEvents();
		// Writes the accounts YAML, creating the file on first run.
		save();

		if (getConfig().getBoolean("mysql.enabled")) {
			MySql.open();
		}
		
		// saveDefaultConfig only writes config.yml from the jar when the file doesn't exist yet.
		saveDefaultConfig();
		
	}
	
	/**
	 * A relative path resolves against the server's working directory, not the plugin data folder;
	 * it is loaded once when the class initializes and shared by getAccounts and save.
	 */
	private static File accountsFile = new File("accounts.yml");
	private static YamlConfiguration accounts = YamlConfiguration.loadConfiguration(accountsFile);
	
	public static YamlConfiguration getAccounts(){
		return accounts;
	}
	
	/**
	 * Errors are printed, not rethrown, so callers can't tell that a write failed.
	 */
	public static void save(){
		try {
			accounts.save(accountsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onDisable() {
		// Uses the same flag as onEnable so close pairs with open.
		if (getConfig().getBoolean("mysql.enabled")) {
			MySql.close();
		}
	}
	
	private void registerCommands() {
		// Each command gets its own Eventos instance, separate from the one registered as
		// listener.
		this.getCommand("register").setExecutor(new Eventos());
		this.getCommand("login").setExecutor(new Eventos());
		this.getCommand("changePassword").setExecutor(new Eventos());
		this.getCommand("setPassword").setExecutor(new Eventos());
		this.getCommand("pin").setExecutor(new Eventos());
	}
	
	private void registerEvents() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new Eventos(), this);
		// The outgoing BungeeCord channel lets the plugin send plugin messages to a proxy.
		Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
	}
	
	public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeout) {
	    // JsonPrimitive prints as a quoted, escaped JSON string, so quotes in the text keep the
	    // component JSON valid.
	    IChatBaseComponent chatTitle = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(title) + "}");
	    IChatBaseComponent chatsubtitle = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(subtitle) + "}");
	    PacketPlayOutTitle titlePacket = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, chatTitle);
	    // Title and subtitle are sent first, then the timing packet.
	    PacketPlayOutTitle subtitlePacket = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, chatsubtitle);

	    // durations are given in seconds, the packet expects ticks
	    PacketPlayOutTitle length = new PacketPlayOutTitle(fadeIn * 20, stay * 20, fadeout * 20);

	        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(titlePacket);
	        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(subtitlePacket);


	        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(length);

	}

}
