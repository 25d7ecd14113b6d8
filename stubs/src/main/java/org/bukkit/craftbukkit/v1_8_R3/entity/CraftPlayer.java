// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** A player at the stand-in console: what they would see is printed as "[name] ...". */
public class CraftPlayer implements Player {

	private final String name;
	private final UUID uuid;
	private final EntityPlayer handle;
	private Location location;

	public CraftPlayer(String name, Location location) {
		this.name = name;
		// derived from the name, as an offline-mode server does, so a player who comes back keeps their account
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.handle = new EntityPlayer(name);
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean isOnline() {
		return Bukkit.getPlayer(name) != null;
	}

	/** Op players have every permission. */
	@Override
	public boolean hasPermission(String permission) {
		return Bukkit.getServer().ops.contains(name.toLowerCase());
	}

	/** Takes the player off line, firing PlayerQuitEvent; nothing when already off line. */
	@Override
	public void kickPlayer(String message) {
		if (Bukkit.getPlayer(name) != this)
			return;
		System.out.println("[" + name + "] kicked: " + message);
		Bukkit.getServer().quit(this);
	}

	@Override
	public boolean teleport(Location location) {
		this.location = location;
		System.out.println("[" + name + "] teleported to " + location);
		return true;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	/** Refused on a channel the plug-in did not register, as the server does; prints the strings the message holds. */
	@Override
	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
		if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel))
			throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send on unregistered channel " + channel);
		StringBuilder text = new StringBuilder("[" + name + "] plugin message on " + channel + ":");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			while (in.available() > 0)
				text.append(' ').append(in.readUTF());
		} catch (IOException e) {
			text.append(" (unreadable)");
		}
		System.out.println(text);
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public GameProfile getProfile() {
		return new GameProfile();
	}
}
