// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package net.minecraft.server.v1_8_R3;

public class EntityPlayer {

	public final PlayerConnection playerConnection;

	public EntityPlayer(String name) {
		playerConnection = new PlayerConnection(name);
	}
}
