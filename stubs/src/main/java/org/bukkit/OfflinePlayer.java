// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit;

public interface OfflinePlayer {

	String getName();

	boolean isOnline();
}
