// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public interface Player extends Entity, OfflinePlayer, CommandSender {

	UUID getUniqueId();

	void kickPlayer(String message);

	boolean teleport(Location location);

	Location getLocation();

	void sendPluginMessage(JavaPlugin source, String channel, byte[] message);
}
