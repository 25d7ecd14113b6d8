// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

	private final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	/** The stand-in has no client: it prints what the player would see. */
	public void sendPacket(PacketPlayOutTitle packet) {
		System.out.println("[" + name + "] " + packet);
	}
}
