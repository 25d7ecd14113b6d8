// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	private JavaPlugin owner;
	private long next, period;
	private boolean cancelled;

	/** Runs on the server's main thread after delay ticks, then every period ticks (20 ticks a second). */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		CraftServer server = Bukkit.getServer();
		owner = plugin;
		this.period = Math.max(1, period);
		next = server.ticks + Math.max(1, delay);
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
		if (cancelled || now < next)
			return;
		next += period;
		try {
			run();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
		}
	}
}
