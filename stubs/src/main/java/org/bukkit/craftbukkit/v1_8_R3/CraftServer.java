// Stand-in of the Minecraft server (CraftBukkit 1.8) run from its console: not the real server.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs in the server folder (the working directory) with one plug-in, and is driven by lines at its
 * console or by the same actions called as methods; each action runs on the calling (main) thread.
 */
public class CraftServer {

	/** Players by name in lower case. */
	public final Map<String, CraftPlayer> online = new LinkedHashMap<>();
	public final Map<String, CraftPlayer> offline = new LinkedHashMap<>();
	public final Set<String> ops = new HashSet<>();
	public final PluginManager pluginManager = new PluginManager();
	public final Messenger messenger = new Messenger();
	public final World world = new World("world");
	public final List<BukkitRunnable> tasks = new ArrayList<>();
	public long ticks;
	public final JavaPlugin plugin;
	public final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	/** Loads the plug-in from its jar, calls onEnable and fires PluginEnableEvent. */
	public CraftServer(File pluginJar) throws Exception {
		Bukkit.setServer(this);
		plugin = JavaPlugin.load(pluginJar);
		enable();
	}

	private void enable() {
		plugin.setEnabled(true);
		pluginManager.callEvent(new PluginEnableEvent(plugin));
	}

	public void join(String name) {
		AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name);
		// Fired on the calling thread, where Bukkit fires it off the main thread.
		pluginManager.callEvent(login);
		if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			System.out.println("[" + name + "] refused: " + login.getKickMessage());
			return;
		}
		// The player always starts at 0, 64, 0, whereas the server puts a player at their saved
		// place or at the world's spawn.
		CraftPlayer player = new CraftPlayer(name, new Location(world, 0, 64, 0));
		// A second join under the same name silently replaces the first player with no quit event,
		// whereas the server kicks the older login.
		online.put(name.toLowerCase(), player);
		System.out.println("[" + name + "] joined");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(String name) {
		CraftPlayer player = player(name);
		if (player != null)
			quit(player);
	}

	public void quit(CraftPlayer player) {
		// The player leaves the online map before PlayerQuitEvent fires, while the server still
		// lists a quitting player as online during that event.
		online.remove(player.getName().toLowerCase());
		offline.put(player.getName().toLowerCase(), player);
		System.out.println("[" + player.getName() + "] left");
		pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	/** A text starting with / is a command. */
	public void chat(String name, String text) {
		CraftPlayer player = player(name);
		if (player == null)
			return;
		if (!text.startsWith("/")) {
			// Chat events fire on the main thread here; the server fires player chat off the main
			// thread.
			if (done(player, "chat", new AsyncPlayerChatEvent(player)))
				System.out.println("<" + player.getName() + "> " + text);
			return;
		}
		if (done(player, "command", new PlayerCommandPreprocessEvent(player, text)))
			command(player, text);
	}

	/** Runs a command of the plug-in (a text starting with /), found by name or alias, with or without its "name:" prefix. */
	public void command(CommandSender sender, String text) {
		String[] words = text.substring(1).trim().split("\\s+");
		String label = words[0];
		if (label.toLowerCase().startsWith(plugin.getName().toLowerCase() + ":"))
			label = label.substring(plugin.getName().length() + 1);
		PluginCommand command = plugin.getCommand(label);
		if (command == null) {
			System.out.println("[" + sender.getName() + "] Unknown command: " + label);
		} else if (!plugin.isEnabled()) {
			System.out.println("[" + sender.getName() + "] Cannot run /" + label + ": " + plugin.getName() + " is disabled");
		} else {
			try {
				// The return value is dropped and no plugin.yml permission is checked, whereas
				// Bukkit tests the permission first and sends the usage text on false.
				command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	public void breakBlock(String name) {
		CraftPlayer player = player(name);
		if (player != null)
			done(player, "break", new BlockBreakEvent(player));
	}

	public void place(String name) {
		CraftPlayer player = player(name);
		if (player != null)
			done(player, "place", new BlockPlaceEvent(player));
	}

	public void hit(String name, String target) {
		CraftPlayer player = player(name);
		if (player != null && player(target) != null)
			done(player, "hit " + target, new EntityDamageByEntityEvent(player));
	}

	/** Moves the player dy blocks up (or down when negative). */
	public void move(String name, double dy) {
		CraftPlayer player = player(name);
		if (player == null)
			return;
		Location from = player.getLocation();
		Location to = new Location(from.getWorld(), from.getX(), from.getY() + dy, from.getZ());
		if (done(player, "move", new PlayerMoveEvent(player, to)))
			player.teleport(to);
	}

	public void op(String name) {
		ops.add(name.toLowerCase());
	}

	/** Disables the plug-in and enables it again; players stay online. */
	public void reload() {
		// The same plug-in object is disabled and enabled again, whereas Bukkit's reload reads the
		// jars afresh into new instances.
		pluginManager.disablePlugin(plugin);
		enable();
	}

	public void stop() {
		pluginManager.disablePlugin(plugin);
	}

	/** One tick of the main thread (there are 20 a second): runs the tasks that are due. */
	public void tick() {
		ticks++;
		for (BukkitRunnable task : new ArrayList<>(tasks))
			task.tick(ticks);
		tasks.removeIf(BukkitRunnable::isCancelled);
	}

	private CraftPlayer player(String name) {
		CraftPlayer player = online.get(name.toLowerCase());
		if (player == null)
			System.out.println("No player " + name + " is online");
		return player;
	}

	/** Fires the event and prints whether the action went through. */
	private boolean done(CraftPlayer player, String action, Event event) {
		pluginManager.callEvent(event);
		boolean done = !(event instanceof Cancellable && ((Cancellable) event).isCancelled());
		System.out.println("[" + player.getName() + "] " + action + (done ? " went through" : " cancelled"));
		return done;
	}

	private static final String USAGE = "Lines: join NAME | quit NAME | chat NAME TEXT | break NAME | place NAME"
			+ " | hit NAME TARGET | move NAME DY | op NAME | /COMMAND (run by the console) | reload | stop";

	/** Runs one console line; false after stop. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+", 3);
		if (words[0].startsWith("/")) {
			command(console, line.trim());
			return true;
		}
		try {
			switch (words[0]) {
			case "join": join(words[1]); break;
			case "quit": quit(words[1]); break;
			case "chat": chat(words[1], words[2]); break;
			case "break": breakBlock(words[1]); break;
			case "place": place(words[1]); break;
			case "hit": hit(words[1], words[2]); break;
			case "move": move(words[1], Double.parseDouble(words[2])); break;
			case "op": op(words[1]); break;
			case "reload": reload(); break;
			case "stop": stop(); return false;
			case "": break;
			default: System.out.println(USAGE);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			System.out.println(USAGE);
		}
		return true;
	}

	/** java -jar server.jar PLUGIN.jar, run in the server folder; the console is standard input. */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar server.jar <plug-in jar>");
			System.exit(2);
		}
		CraftServer server = new CraftServer(new File(args[0]));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.tick();
				nextTick += TimeUnit.MILLISECONDS.toNanos(50);
			} else if (!server.run(line)) {
				break;
			}
		}
		System.exit(0);
	}
}
