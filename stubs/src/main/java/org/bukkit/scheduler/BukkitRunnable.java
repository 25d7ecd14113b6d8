// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	private JavaPlugin owner;
	private long due;
	private boolean cancelled;

	/** Runs once on the server's main thread after delay ticks (20 ticks a second). */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		CraftServer server = Bukkit.getServer();
		owner = plugin;
		due = server.ticks + Math.max(1, delay);
		server.tasks.add(this);
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public JavaPlugin getOwner() {
		return owner;
	}

	/** Called by the server at each tick: runs the task when it is due. */
	public void tick(long now) {
		if (cancelled || now < due)
			return;
		cancelled = true;
		try {
			run();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
		}
	}
}
