// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

public final class Bukkit {

	private static CraftServer server;

	private Bukkit() {
	}

	public static CraftServer getServer() {
		return server;
	}

	public static void setServer(CraftServer server) {
		Bukkit.server = server;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(server.online.values());
	}

	/** The online player of that name, in any case, or null. */
	public static Player getPlayer(String name) {
		return server.online.get(name.toLowerCase());
	}

	/** Players who have left at least once (their data is saved then), online again now or not. */
	public static OfflinePlayer[] getOfflinePlayers() {
		return server.offline.values().toArray(new OfflinePlayer[0]);
	}

	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null;
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}

	public static Messenger getMessenger() {
		return server.messenger;
	}

	public static File getUpdateFolderFile() {
		return new File("plugins", "update");
	}
}
