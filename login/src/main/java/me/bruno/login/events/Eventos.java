/*
 * Keeps players who have no account or have not logged in from chatting, running commands,
 * breaking or placing blocks, attacking or moving, unless the matching `unlogged.*` config flag
 * allows it. It also handles the register, login, changePassword, setPassword and pin commands.
 * Joining, or this plugin enabling, starts a per-player kick timer held in `task`; successful
 * register, login or pin recovery cancels it through `cancelTask`, and quitting clears it.
 * Wrong-password counts live in `tentativas`, and pin failures in `pinTried`/`pinLocked`. With
 * BungeeCord enabled, players are sent to a login server on join and to a fallback server after
 * authenticating, using the plugin-message channel.
 */
package me.bruno.login.events;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.bruno.login.Main;
import me.bruno.login.manager.LanguageManager;
import me.bruno.login.manager.LoginManager;
import me.bruno.login.manager.MySql;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Extends `MySql` to inherit the `con` connection used by `onEnable` to clear the `login` table;
 * the same object is both the event listener and the executor for the auth commands.
 */
public class Eventos extends MySql implements Listener, CommandExecutor {

	/**
	 * Holds at most one pending kick runnable per player: filled on join or enable, emptied by
	 * `cancelTask`.
	 */
	private static HashMap<Player, BukkitRunnable> task = new HashMap<>();
	/**
	 * Counts remaining login attempts; a missing entry means no wrong password yet. The first
	 * failure stores 2, the second stores 1, and the third kicks the player and removes the entry.
	 */
	private static HashMap<Player, Integer> tentativas = new HashMap<>();
	private static Main m = Main.getPlugin();

	@EventHandler
	public void onJoinBungeeCord(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		if (m.getConfig().getBoolean("bungeecord.enabled")) {
			List<String> loginsServers = m.getConfig().getStringList("bungeecord.loginserver.servers");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			// Only the first entry of the server list is used; any further servers are ignored.
			String server = "";
			Iterator<String> iterator = loginsServers.iterator();
			if (iterator.hasNext())
				server = iterator.next();
			// Builds a BungeeCord `Connect` request: the subchannel name followed by the target
			// server name, both written as UTF strings.
			try {
				out.writeUTF("Connect");
				out.writeUTF(server);
			} catch (IOException ee) {
				p.sendMessage("§cError: The server " + server
						+ " doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
			}
			// The payload is sent even if writing failed, since the catch block only reports the
			// error to the player.
			p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
			// The world comes from the `world` key; yaw and pitch keep the `Location` default of
			// zero.
			Location l = new Location(
					Bukkit.getWorld(m.getConfig().getString("bungeecord.loginserver.location.world")),
					m.getConfig().getDouble("bungeecord.loginserver.location.x"),
					m.getConfig().getDouble("bungeecord.loginserver.location.y"),
					m.getConfig().getDouble("bungeecord.loginserver.location.z"));
			p.teleport(l);
		}
	}

	/**
	 * Reloads the language file on every call through a new `LanguageManager` and reads
	 * `messages.<loc>`. It turns `&` into the `§` colour prefix and `%line%` into a newline. The
	 * key must exist, because `replace` runs on the lookup result. Returns null only when the file
	 * is missing.
	 */
	private String getString(String loc) {
		try {
			return new LanguageManager().getFileLanguage().getString("messages." + loc).replace("&", "§")
					.replace("%line%", "\n");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return null;
		}
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		if (m.getConfig().getBoolean("unlogged.canChat"))
			return;
		if (!LoginManager.getManager().hasAccount(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.register"));
		} else if (!LoginManager.getManager().isLogged(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}
	}

	@EventHandler
	public void onCmd(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String c = e.getMessage();
		if (m.getConfig().getBoolean("unlogged.canTypeCommands"))
			return;
		// Splits on any run of whitespace so `parts[1]` is the first argument. For example, `/pin
		// recuperar 1234` gives `["/pin","recuperar","1234"]`.
		String[] parts = c.trim().split("\\s+");
		if (!LoginManager.getManager().hasAccount(p)) {
			if (isCommand(c, "register")) {
				// Setting false also clears a cancellation made by a listener that ran earlier.
				e.setCancelled(false);
				return;
			}
			e.setCancelled(true);
			p.sendMessage(getString("noAction.register"));
		} else if (!LoginManager.getManager().isLogged(p)) {
			if (isCommand(c, "login")
					|| (isCommand(c, "pin") && parts.length > 1 && parts[1].equalsIgnoreCase("recuperar"))) {
				e.setCancelled(false);
				return;
			}
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}

	}

	/**
	 * Gets the command label by removing a leading slash and an optional `plugin:` prefix. The
	 * prefix must equal this plugin's name, or the result is false. The label then matches the
	 * command name or one of its declared aliases, ignoring case. For example, `/LOGIN pw` matches
	 * `login`, but `/other:login pw` does not.
	 */
	private boolean isCommand(String message, String name) {
		// Splits only at the first plain space, so everything after it is ignored.
		String label = message.trim().split(" ", 2)[0];
		if (label.startsWith("/"))
			label = label.substring(1);
		int colon = label.indexOf(':');
		if (colon >= 0) {
			if (!label.substring(0, colon).equalsIgnoreCase(m.getName()))
				return false;
			label = label.substring(colon + 1);
		}
		if (label.equalsIgnoreCase(name))
			return true;
		// Aliases come from this plugin's own registration of the command; the result is null when
		// the plugin does not declare that command.
		PluginCommand cmd = m.getCommand(name);
		if (cmd != null) {
			for (String alias : cmd.getAliases()) {
				if (label.equalsIgnoreCase(alias))
					return true;
			}
		}
		return false;
	}

	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if (m.getConfig().getBoolean("unlogged.canBreakBlock"))
			return;
		if (!LoginManager.getManager().hasAccount(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.register"));
		} else if (!LoginManager.getManager().isLogged(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		if (m.getConfig().getBoolean("unlogged.canPlaceBlock"))
			return;
		if (!LoginManager.getManager().hasAccount(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.register"));
		} else if (!LoginManager.getManager().isLogged(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}
	}

	@EventHandler
	public void onEnable(PluginEnableEvent e) {
		if (e.getPlugin() != m)
			return;
		if (!LoginManager.getManager().isMySql()) {
			for (Player all : Bukkit.getOnlinePlayers()) {
				if (all != null) {
					// File storage marks each online player as logged out and saves the accounts
					// file once per player.
					Main.getAccounts().set("users." + all.getUniqueId().toString() + ".logged", false);
					Main.save();
				}
			}
		} else {
			// With MySQL, emptying the `login` table logs every account out in one statement.
			try (PreparedStatement s = con.prepareStatement("TRUNCATE TABLE `login`")) {
				s.executeUpdate();
			} catch (SQLException s1) {
				s1.printStackTrace();
			}
		}
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!LoginManager.getManager().hasAccount(p)) {
				Main.sendTitle(p, getString("titles.register"), getString("subtitles.register"), 1,
						m.getConfig().getInt("configuration.loginTime"), 1);
				task.put(p, new BukkitRunnable() {

					@Override
					public void run() {

						if (!LoginManager.getManager().isLogged(p))
							p.kickPlayer(getString("kick"));
					}
				});
				// The delay is in ticks, and Bukkit runs 20 ticks per second. A `loginTime` of 60
				// gives 1200 ticks, about a minute, before the task kicks a player who is still
				// not logged in.
				task.get(p).runTaskLater(Main.getPlugin(), m.getConfig().getInt("configuration.loginTime") * 20);
			} else {
				Main.sendTitle(p, getString("titles.login"), getString("subtitles.login"), 1,
						m.getConfig().getInt("configuration.loginTime"), 1);
				task.put(p, new BukkitRunnable() {

					@Override
					public void run() {

						if (!LoginManager.getManager().isLogged(p))
							p.kickPlayer(getString("kick").replace("%line%", "\n"));
					}
				});
				task.get(p).runTaskLater(Main.getPlugin(), m.getConfig().getInt("configuration.loginTime") * 20);
			}

		}
	}

	@EventHandler
	public void onLogin(AsyncPlayerPreLoginEvent e) {
		Player p = Bukkit.getPlayer(e.getName());
		e.setKickMessage(null);
		e.setLoginResult(AsyncPlayerPreLoginEvent.Result.ALLOWED);

		for (Player all : Bukkit.getOnlinePlayers()) {
			// Acts only when some other online player, besides `p`, has the same name ignoring
			// case.
			if (p != null && p.getName().equalsIgnoreCase(all.getName()) && all != p) {
				// Casting to `CraftPlayer` reads the Mojang `GameProfile`, which ties this line to
				// the v1_8_R3 server classes. For a legacy profile, the other player is kicked and
				// `p` is registered if needed, with the password `original`, and then logged in.
				if (((CraftPlayer) p).getProfile().isLegacy()) {
					all.kickPlayer(getString("offlineplayer"));
					if (!LoginManager.getManager().hasAccount(p))
						LoginManager.getManager().register(p, "original");
					LoginManager.getManager().login(p);
					all.sendMessage(getString("auto-login"));

				} else {
					e.setKickMessage(getString("joinedplayer"));
					all.sendMessage(getString("tryJoinedPlayerError"));
				}
			}
		}
		// Any online player whose name matches the incoming one ignoring case causes the
		// connecting client to be refused with `KICK_OTHER`, while the online player stays and is
		// told about the attempt.
		for (Player all : Bukkit.getOnlinePlayers()) {
			if (all.getName().equalsIgnoreCase(e.getName())) {
				e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
				e.setKickMessage(getString("joinedplayer"));
				all.sendMessage(getString("tryJoinedPlayerError"));
			}
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		// Names must be 6 to 16 characters long. For example, `Steve` (5) is kicked and `Steve1`
		// (6) is allowed. The method does not return after kicking, so the title and timer below
		// still run.
		if (p.getName().length() > 16)
			p.kickPlayer(getString("bignick"));
		else if (p.getName().length() <= 5)
			p.kickPlayer(getString("smallnick"));
		if (!LoginManager.getManager().hasAccount(p)) {
			Main.sendTitle(p, getString("titles.register"), getString("subtitles.register"), 1,
					m.getConfig().getInt("configuration.loginTime"), 1);
			// The kick timer checks `isLogged` when it fires, so a player who authenticated in
			// time is left alone even if the task was not cancelled.
			task.put(p, new BukkitRunnable() {

				@Override
				public void run() {

					if (!LoginManager.getManager().isLogged(p))
						p.kickPlayer(getString("kick"));
				}
			});
			task.get(p).runTaskLater(Main.getPlugin(), m.getConfig().getInt("configuration.loginTime") * 20);
		} else {
			Main.sendTitle(p, getString("titles.login"), getString("subtitles.login"), 1,
					m.getConfig().getInt("configuration.loginTime"), 1);
			task.put(p, new BukkitRunnable() {

				@Override
				public void run() {

					if (!LoginManager.getManager().isLogged(p))
						p.kickPlayer(getString("kick").replace("%line%", "\n"));
				}
			});
			task.get(p).runTaskLater(Main.getPlugin(), m.getConfig().getInt("configuration.loginTime") * 20);
		}

	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if (LoginManager.getManager().isLogged(p))
			LoginManager.getManager().unLogin(p);
		if (tentativas.containsKey(p))
			tentativas.remove(p);
		cancelTask(p);
	}

	private static void cancelTask(Player p) {
		// Removing before cancelling keeps no cancelled runnable in the map; the method does
		// nothing when no timer exists.
		BukkitRunnable t = task.remove(p);
		if (t != null)
			t.cancel();
	}

	@Override
	public boolean onCommand(CommandSender s, Command c, String l, String[] args) {
		if (!(s instanceof Player) && !c.getName().equalsIgnoreCase("setPassword"))
			return true;
		Player p = s instanceof Player ? (Player) s : null;
		if (c.getName().equalsIgnoreCase("register")) {
			if (LoginManager.getManager().hasAccount(p)) {
				s.sendMessage(getString("hasAccount"));
				return true;
			}

			// Registration needs two matching arguments of at least six characters each. For
			// example, `/register abc123 abc123` succeeds, while `abc12 abc12` is rejected as too
			// short.
			if (args.length < 2) {
				s.sendMessage(getString("registerUse"));
				return true;
			}

			String a1 = args[0];
			String a2 = args[1];
			if (!a2.equals(a1)) {
				s.sendMessage(getString("awithb"));
				return true;
			}
			if (a1.length() < 6) {
				s.sendMessage(getString("smallpassword"));
				return true;
			}
			LoginManager.getManager().register(p, a1);
			s.sendMessage(getString("success.register.1").replace("%password%", a1));
			// Logs the player in right after registering, so they do not also need `/login`.
			LoginManager.getManager().login(p);
			Main.sendTitle(p, getString("titles.success"), "§fTeleportando", 1, 2, 1);
			Main.sendTitle(p, " ", " ", 1, 1, 1);
			// Drops the pending kick timer now that the player is authenticated.
			cancelTask(p);
			if (m.getConfig().getBoolean("bungeecord.enabled")) {
				List<String> fallbackServers = m.getConfig().getStringList("bungeecord.fallbackserver.servers");
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(b);
				String server = "";
				// The loop breaks on its first pass, so, as in the login branch, only the first
				// fallback server is used.
				for (String se : fallbackServers) {
					server = se;
					break;
				}
				try {
					out.writeUTF("Connect");
					out.writeUTF(server);
				} catch (IOException ee) {
					p.sendMessage("§cError: The server " + server
							+ " doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
				}
				p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
				Location lo = new Location(
						Bukkit.getWorld(m.getConfig().getString("bungeecord.fallbackserver.location.world")),
						m.getConfig().getDouble("bungeecord.fallbackserver.location.x"),
						m.getConfig().getDouble("bungeecord.fallbackserver.location.y"),
						m.getConfig().getDouble("bungeecord.fallbackserver.location.z"));
				p.teleport(lo);
			}
		}
		if (c.getName().equalsIgnoreCase("login")) {
			// The checks run in order: the account must exist, the player must not already be
			// logged in, and a password argument is required.
			if (!LoginManager.getManager().hasAccount(p)) {
				s.sendMessage(getString("registerUse"));
				return true;
			}
			if (LoginManager.getManager().isLogged(p)) {
				s.sendMessage(getString("alreadLogin"));
				return true;
			}

			if (args.length < 1) {
				s.sendMessage(getString("loginUse"));
				return true;
			}

			String a1 = args[0];

			// The argument is compared exactly, including case, with the string that `getPassword`
			// returns.
			if (a1.equals(LoginManager.getManager().getPassword(p))) {
				LoginManager.getManager().login(p);
				s.sendMessage(getString("success.login"));
				Main.sendTitle(p, getString("titles.success"), "§fTeleportando", 1, 2, 1);
				Main.sendTitle(p, " ", " ", 1, 1, 1);
				cancelTask(p);
				if (m.getConfig().getBoolean("bungeecord.enabled")) {
					List<String> fallbackServers = m.getConfig().getStringList("bungeecord.fallbackserver.servers");
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(b);
					String server = "";
					Iterator<String> iterator = fallbackServers.iterator();
					if (iterator.hasNext())
						server = iterator.next();
					try {
						out.writeUTF("Connect");
						out.writeUTF(server);
					} catch (IOException ee) {
						p.sendMessage("§cError: The server " + server
								+ " doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
					}
					p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
					Location lo = new Location(
							Bukkit.getWorld(m.getConfig().getString("bungeecord.fallbackserver.location.world")),
							m.getConfig().getDouble("bungeecord.fallbackserver.location.x"),
							m.getConfig().getDouble("bungeecord.fallbackserver.location.y"),
							m.getConfig().getDouble("bungeecord.fallbackserver.location.z"));
					p.teleport(lo);
				}
				return true;
			} else {
				// Wrong passwords walk the counter from absent to 2 to 1. Tracing three misses:
				// the first stores 2 and sends `.2`, the second finds 2, so it stores 1 and sends
				// `.1`, and the third finds 1, so it removes the entry and kicks with `.3`.
				if (!tentativas.containsKey(p)) {
					tentativas.put(p, 2);
					s.sendMessage(getString("incorrectPassword.2"));
				} else {
					if (tentativas.get(p) == 0) {

						p.kickPlayer(getString("incorrectPassword.3"));
						tentativas.remove(p);
						return true;
					} else if (tentativas.get(p) == 1) {
						tentativas.remove(p);
						p.kickPlayer(getString("incorrectPassword.3"));
						return true;
					}
					tentativas.remove(p);
					tentativas.put(p, 1);
					s.sendMessage(getString("incorrectPassword.1"));
				}
				return true;
			}
		}
		if (c.getName().equalsIgnoreCase("changePassword")) {
			// Requires the current password as the first argument before storing the second; only
			// players get here, so `p` is non-null.
			if (args.length < 2) {
				s.sendMessage("§7Use /changepassword <old password> <new password>");
				return true;
			}
			if (args[0].equals(LoginManager.getManager().getPassword(p))) {
				LoginManager.getManager().changePassword(p, args[1]);
				s.sendMessage(getString("success.changePassword").replace("%password%", args[1]));
				return true;
			} else
				s.sendMessage(getString("incorrectPassword.changePassword.incorrect"));
			return true;

		}
		if (c.getName().equalsIgnoreCase("setPassword")) {
			// Staff-only: needs `cmd.setpass`, and works only on an online target whose password
			// differs from the new one. Both the staff member and the player are told the new
			// password.
			if (!s.hasPermission("cmd.setpass")) {
				s.sendMessage(getString("noperm"));
				return true;
			}

			if (args.length < 2) {
				s.sendMessage(getString("setpassuse"));
				return true;
			}
			// Scans every player the server has seen; a name belonging to an offline player is
			// rejected before the online lookup.
			for (OfflinePlayer off : Bukkit.getOfflinePlayers())
				if (args[0].equalsIgnoreCase(off.getName()) && !off.isOnline()) {
					s.sendMessage(getString("offplayer").replace("%player%", args[0]));
					return true;
				}
			Player t = Bukkit.getPlayer(args[0]);
			if (t == null) {
				s.sendMessage(getString("noplayer").replace("%player%", args[0]));
				return true;
			}
			// Setting the same password again is refused with a message naming the player and the
			// password.
			if (LoginManager.getManager().getPassword(t).equals(args[1])) {
				s.sendMessage(getString("equalpassword").replace("%player%", args[0]).replace("%password%", args[1]));
				return true;
			}
			LoginManager.getManager().changePassword(t, args[1]);
			t.sendMessage(getString("changeepasswordplayer").replace("%staff%", s.getName()).replace("%new-password%",
					args[1]));
			s.sendMessage(getString("changeepasswordstaff").replace("%player%", t.getName()).replace("%new-password%",
					args[1]));

		}
		if (c.getName().equalsIgnoreCase("pin")) {
			// Without arguments, prints the usage lines. Players with `pin.staff` also get the
			// regen and see lines, and the first line depends on whether the sender already has a
			// pin.
			if (args.length == 0) {
				if (!s.hasPermission("pin.staff")) {
					if (!LoginManager.getManager().isGen(p)) {
						s.sendMessage(getString("pin.uses.generate"));
					} else {
						s.sendMessage(getString("pin.uses.recuperation"));
					}
				} else {
					if (!LoginManager.getManager().isGen(p)) {
						s.sendMessage(getString("pin.uses.generate"));
						s.sendMessage(getString("pin.uses.regen"));
						s.sendMessage(getString("pin.uses.see"));
					} else {
						s.sendMessage(getString("pin.uses.recover"));
						s.sendMessage(getString("pin.uses.regen"));
						s.sendMessage(getString("pin.uses.see"));
					}
				}
			} else {
				// Subcommand words come from `pin.custom-args.*` in the language file, so they
				// follow the active language.
				if (args[0].equalsIgnoreCase(getString("pin.custom-args.generate"))) {
					if (LoginManager.getManager().isGen(p)) {
						s.sendMessage(getString("pin.errors.already-pin"));
					} else {
						// A pin is created only once per player; changing it later needs a staff
						// `regen`.
						LoginManager.getManager().genPin(p);
						s.sendMessage(getString("pin.success.generated").replace("%pin%",
								LoginManager.getManager().getPin(p)));
					}
				} else if (args[0].equalsIgnoreCase(getString("pin.custom-args.regen"))) {
					// Staff-only: gives a new pin to an online player who already has one, and
					// tells both sides the new pin.
					if (!s.hasPermission("pin.staff")) {
						s.sendMessage(getString("pin.custom-args.noPerm"));
					} else {
						if (args.length < 2) {
							s.sendMessage(getString("pin.uses.regen"));
						} else {
							Player t = Bukkit.getPlayer(args[1]);
							if (t == null) {
								s.sendMessage(getString("offplayer").replace("%player%", args[1]));
							} else {
								if (LoginManager.getManager().isGen(t)) {
									LoginManager.getManager().genPin(t);
									s.sendMessage(getString("pin.success.regenerated.staff")
											.replace("%pin%", LoginManager.getManager().getPin(t))
											.replace("%player%", t.getName()));
									t.sendMessage(getString("pin.success.regenerated.player")
											.replace("%pin%", LoginManager.getManager().getPin(t))
											.replace("%staff%", s.getName()));
								} else {
									s.sendMessage(getString("pin.errors.he-haven't-pin").replace("%player%",
											t.getName()));
								}
							}
						}
					}
				} else if (args[0].equalsIgnoreCase(getString("pin.custom-args.see"))) {
					// Staff-only: shows the pin of an online player who has one.
					if (!s.hasPermission("pin.staff")) {
						s.sendMessage(getString("pin.custom-args.noPerm"));
					} else {
						if (args.length < 2) {
							s.sendMessage(getString("pin.uses.see"));
						} else {
							Player t = Bukkit.getPlayer(args[1]);
							if (t == null) {
								s.sendMessage(getString("offplayer").replace("%player%", args[1]));
							} else {
								if (!LoginManager.getManager().isGen(t)) {
									s.sendMessage(getString("pin.errors.he-haven't-pin").replace("%player%",
											t.getName()));
								} else {
									s.sendMessage(getString("pin.success.see").replace("%player%", t.getName()).replace(
											"%pin%", LoginManager.getManager().getPin(t)));
								}
							}
						}
					}
				} else if (args[0].equalsIgnoreCase(getString("pin.custom-args.recover"))) {
					// A player locked after two wrong pins is refused until the unlock task runs;
					// the message shows `pinTime`.
					if (pinLocked.contains(p)) {
						p.sendMessage(getString("pin.errors.last-try").replace("%pintime%",
								Main.getPlugin().getConfig().getInt("configuration.pinTime") + ""));
					} else {
						if (!LoginManager.getManager().isGen(p))
							s.sendMessage(getString("pin.errors.haven't-pin"));
						else {
							if (!LoginManager.getManager().isGen(p)) {
								s.sendMessage(getString("pin.errors.you-haven't-pin"));
							} else {
								// Recovery only works for players who are not logged in; a correct
								// pin logs them in and cancels their kick timer.
								if (LoginManager.getManager().isLogged(p)) {
									s.sendMessage(getString("pin.errors.logged"));
								} else {
									if (args.length > 1 && args[1].equals(LoginManager.getManager().getPin(p))) {
										LoginManager.getManager().login(p);
										s.sendMessage(getString("success.login"));
										Main.sendTitle(p, getString("titles.success"), getString("subtitles.success"),
												1, 2, 1);
										Main.sendTitle(p, " ", " ", 1, 1, 1);
										cancelTask(p);
									} else {
										// The first wrong pin only records the try. The second
										// clears that record and locks recovery for `pinTime`
										// seconds. For example, `pinTime` 300 gives 6000 ticks.
										if (!pinTried.contains(p)) {
											pinTried.add(p);
											s.sendMessage(getString("pin.erros.first-try"));
										} else {
											s.sendMessage(getString("pin.erros.last-try"));
											pinTried.remove(p);
											pinLocked.add(p);
											new BukkitRunnable() {

												@Override
												public void run() {
													pinLocked.remove(p);

												}

											}.runTaskLater(Main.getPlugin(), Main.getPlugin().getConfig()
													.getInt("configuration.pinTime") * 20);
										}
									}
								}
							}
						}
					}
				} else {
					s.sendMessage(getString("pin.custom-args.noArg"));
				}
			}
		}
		return false;
	}

	/**
	 * Unlike `task` and `tentativas`, these lists are per instance rather than static. Field
	 * initialisers run at construction, so they exist before any command is handled.
	 */
	private List<Player> pinTried = new ArrayList<>();
	private List<Player> pinLocked = new ArrayList<>();

	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e) {
		if (!(e.getDamager() instanceof Player))
			return;
		Player p = (Player) e.getDamager();
		if (m.getConfig().getBoolean("unlogged.canPvP"))
			return;

		if (!LoginManager.getManager().hasAccount(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.register"));
		} else if (!LoginManager.getManager().isLogged(p)) {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();

		if (m.getConfig().getBoolean("unlogged.canMove") || LoginManager.getManager().isLogged(p))
			return;

		if (e.getTo().getY() < p.getLocation().getY()) {
			e.setCancelled(false);
		} else {
			e.setCancelled(true);
			p.sendMessage(getString("noAction.login"));
		}
	}
}
