// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package com.mojang.authlib;

public class GameProfile {

	/** Legacy accounts are old ones never moved to Mojang; the stand-in server has none. */
	public boolean isLegacy() {
		return false;
	}
}
