/*
 * Keeps players who have not authenticated from acting. For a player without an account or not
 * logged in, it cancels chat, commands, block breaking and placing, attacks, and any move that is
 * not downward, each unless its unlogged.* config switch allows it, and prompts them to register
 * or log in. On join, a delayed task per player kicks them if they are still not logged in after
 * configuration.loginTime seconds; the task map holds that task until register, login or quit
 * cancels it. The register, login and changePassword commands check passwords through
 * LoginManager. On success they can send the player to a BungeeCord server. Texts come from the
 * language file under messages.*.
 */
package me.bruno.login.events;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import me.bruno.login.Main;
import me.bruno.login.manager.LanguageManager;
import me.bruno.login.manager.LoginManager;
import me.bruno.login.manager.MySql;

import org.bukkit.Bukkit;
import org.bukkit.Location;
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
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class Eventos extends MySql implements Listener, CommandExecutor{

	/**
	 * One pending timeout-kick task per player, keyed by the Player object; cancelTask removes and
	 * cancels it.
	 */
	private static HashMap<Player, BukkitRunnable> task = new HashMap<Player, BukkitRunnable>();
	/**
	 * Failed-login allowance left per player; no entry means no wrong password yet in this
	 * session.
	 */
	private static HashMap<Player, Integer> tentativas = new HashMap<Player, Integer>();
	/**
	 * Read once when the class loads, so it holds whatever Main.getPlugin() returned at that
	 * moment.
	 */
	private static Main plugin = Main.getPlugin();
	
	/**
	 * When bungeecord.enabled is set, asks the proxy to connect the joining player to the first
	 * configured login server and teleports them to the configured login location.
	 */
	@EventHandler
	public void onJoinBungeeCord(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		if(plugin.getConfig().getBoolean("bungeecord.enabled")){
			List<String> loginsServers = plugin.getConfig().getStringList("bungeecord.loginserver.servers");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			String server = "";
		 	// Only the first list entry is used; an empty list leaves server as the empty string.
		 	for(String s : loginsServers){
		 		server=s;
		 		break;
		 	}
		 	try{
		 		out.writeUTF("Connect");
		 		out.writeUTF(server);
		 	}catch(IOException ee){
		 		p.sendMessage("§cError: The server "+server+" doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
		 	}
		 	p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
		 	// The world is looked up by the name stored in config; the coordinates are read as
		 	// doubles.
		 	Location l = new Location(Bukkit.getWorld(plugin.getConfig().getString("bungeecord.loginserver.location.world")), plugin.getConfig().getDouble("bungeecord.loginserver.location.x"), plugin.getConfig().getDouble("bungeecord.loginserver.location.y"), plugin.getConfig().getDouble("bungeecord.loginserver.location.z"));
		 	p.teleport(l);
		}
	}
	
	/**
	 * Looks up messages.<loc> in the language file, turns & into § colour codes and %line% into
	 * newlines; a new LanguageManager is built on each call.
	 */
	private String getString(String loc){
		final LanguageManager getConfig =  new LanguageManager();
		return getConfig.getFileLanguage().getString("messages."+loc).replace("&", "§").replace("%line%", "\n");
	}
	
	/**
	 * The account check comes first, so a player with no account always gets the register prompt,
	 * never the login one.
	 */
	@EventHandler
	public void onChat(final AsyncPlayerChatEvent e){
		Player p = e.getPlayer();
		if(plugin.getConfig().getBoolean("unlogged.canChat")){
			//action Allowed
		}else{
			if(!LoginManager.getManager().hasAccount(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.register"));
				return;
			}else if(!LoginManager.getManager().isLogged(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.login"));
				return;
			}
		}
	}
	
	/**
	 * With unlogged.canTypeCommands off, a player without an account may run only register, and a
	 * registered but unlogged player only login; every other command is cancelled with the
	 * matching prompt.
	 */
	@EventHandler
	public void onCmd(final PlayerCommandPreprocessEvent e){
		Player p = e.getPlayer();
		String c = e.getMessage();
		if(plugin.getConfig().getBoolean("unlogged.canTypeCommands")){
			//action allowed
		}else{
			if(!LoginManager.getManager().hasAccount(p)){
				if(isCommand(c, "register")){
					e.setCancelled(false);
					return;
				}else{
					e.setCancelled(true);
					p.sendMessage(getString("noAction.register"));
					return;
				}
			}else if(!LoginManager.getManager().isLogged(p)){
				if(isCommand(c, "login")){
					e.setCancelled(false);
					return;
				}else{
					e.setCancelled(true);
					p.sendMessage(getString("noAction.login"));
					return;
				}
			}
		}
	}
	
	/**
	 * Takes the first word of the raw message, strips a leading slash and an optional
	 * "<pluginname>:" prefix, then matches it against name or its declared aliases, ignoring case.
	 * Example: "/<pluginname>:Login secret" gives "Login", which equals "login". A prefix naming
	 * another plugin returns false.
	 */
	private boolean isCommand(String message, String name){
		String label = message.trim().split(" ", 2)[0];
		if(label.startsWith("/")){
			label = label.substring(1);
		}
		int colon = label.indexOf(':');
		if(colon >= 0){
			if(!label.substring(0, colon).equalsIgnoreCase(plugin.getName())){
				return false;
			}
			label = label.substring(colon + 1);
		}
		if(label.equalsIgnoreCase(name)){
			return true;
		}
		// Aliases come from this plugin's own declaration of the command; a null result means no
		// such command, so only the plain name can match.
		PluginCommand cmd = plugin.getCommand(name);
		if(cmd != null){
			for(String alias : cmd.getAliases()){
				if(label.equalsIgnoreCase(alias)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same rule as chat, governed by unlogged.canBreakBlock.
	 */
	@EventHandler
	public void onBreak(BlockBreakEvent e){
		Player p = e.getPlayer();
		if(plugin.getConfig().getBoolean("unlogged.canBreakBlock")){
			//action allowed
		}else{
			if(!LoginManager.getManager().hasAccount(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.register"));
				return;
			}else if(!LoginManager.getManager().isLogged(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.login"));
				return;
			}
		}
	}
	
	/**
	 * Same rule as chat, governed by unlogged.canPlaceBlock.
	 */
	@EventHandler
	public void onPlace(BlockPlaceEvent e){
		Player p = e.getPlayer();
		if(plugin.getConfig().getBoolean("unlogged.canPlaceBlock")){
			//action allowed
		}else{
			if(!LoginManager.getManager().hasAccount(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.register"));
				return;
			}else if(!LoginManager.getManager().isLogged(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.login"));
				return;
			}
		}	
	}
	
	/**
	 * Reacts only to this plugin's own enable event. In MySQL mode it empties the login table
	 * through the inherited connection, then gives every player already online the same title and
	 * timeout kick that onJoin gives.
	 */
	@EventHandler
	public void onEnable(PluginEnableEvent e){
		if(e.getPlugin() == plugin){
			if(LoginManager.getManager().isMySql()){
				try(PreparedStatement s = con.prepareStatement("TRUNCATE TABLE `login`")){
					s.executeUpdate();
				}catch(SQLException e1){
					e1.printStackTrace();
				}
				for(final Player p : Bukkit.getOnlinePlayers()){
					if(!LoginManager.getManager().hasAccount(p)){
						Main.sendTitle(p, getString("titles.register"), getString("subtitles.register") , 1, plugin.getConfig().getInt("configuration.loginTime"), 1);
						task.put(p, new BukkitRunnable(){
							@Override
							public void run(){
								if(!LoginManager.getManager().isLogged(p)){
									p.kickPlayer(getString("kick"));
								}
							};
						});	
						// The delay is loginTime seconds times 20 ticks; a loginTime of 30 gives
						// 600 ticks.
						task.get(p).runTaskLater(Main.getPlugin(), plugin.getConfig().getInt("configuration.loginTime")*20);	
					}else{
						Main.sendTitle(p, getString("titles.login"), getString("subtitles.login"), 1, plugin.getConfig().getInt("configuration.loginTime"), 1);
						task.put(p, new BukkitRunnable(){
							@Override
							public void run() {
								if(!LoginManager.getManager().isLogged(p)){
									p.kickPlayer(getString("kick").replace("%line%", "\n"));
								}
							}
						});
						task.get(p).runTaskLater(Main.getPlugin(), plugin.getConfig().getInt("configuration.loginTime")*20);
					}
				}	
			}
		}
	}
	
	/**
	 * Starts by allowing the login with no kick message, so only the checks below can refuse it.
	 */
	@EventHandler
	public void onLogin(PlayerPreLoginEvent e){
		Player p = Bukkit.getPlayer(e.getName());
		e.setKickMessage(null);
		e.setResult(PlayerPreLoginEvent.Result.ALLOWED);
		 for (Player all : Bukkit.getOnlinePlayers()){
			 // Acts only when an online player found under the incoming name has the same name,
			 // ignoring case, as a different online Player object.
			 if (p != null && p.getName().equalsIgnoreCase(all.getName()) && all != p){
					// For a legacy profile, the other session is kicked, the found player gets an
					// account with the fixed password "original" if it has none, and it is logged
					// in. Otherwise the new login is refused.
					if(((CraftPlayer)p).getProfile().isLegacy()){
						all.kickPlayer(getString("offlineplayer"));
						if(!LoginManager.getManager().hasAccount(p)){
							LoginManager.getManager().register(p, "original");
						}
						LoginManager.getManager().login(p);
						all.sendMessage(getString("auto-login"));
					}else{
						e.setResult(PlayerPreLoginEvent.Result.KICK_OTHER);
						e.setKickMessage(getString("joinedplayer"));
						all.sendMessage(getString("tryJoinedPlayerError"));
					}
			 }
		 }
		 // Any online player whose name matches the incoming name, ignoring case, sets KICK_OTHER,
		 // replacing the ALLOWED result set above.
		 for(Player all : Bukkit.getOnlinePlayers()){
			 if(all.getName().equalsIgnoreCase(e.getName())){
				 e.setResult(PlayerPreLoginEvent.Result.KICK_OTHER);
				 e.setKickMessage(getString("joinedplayer"));
				 all.sendMessage(getString("tryJoinedPlayerError"));
		        }
		    }
	}

	
	   
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		// Names longer than 16 characters, or of 5 or fewer, are kicked. "Steve" (5) is kicked and
		// "Steven" (6) passes.
		if(p.getName().length()>16){
			p.kickPlayer(getString("bignick"));
		}else if(p.getName().length()<=5){
			p.kickPlayer(getString("smallnick"));
		}
		if(!LoginManager.getManager().hasAccount(p)){
			Main.sendTitle(p, getString("titles.register"), getString("subtitles.register") , 1, plugin.getConfig().getInt("configuration.loginTime"), 1);
			// The runnable checks isLogged only when it fires, so a player who logged in meanwhile
			// is not kicked.
			task.put(p, new BukkitRunnable(){
				@Override
				public void run(){
					if(!LoginManager.getManager().isLogged(p)){
						p.kickPlayer(getString("kick"));
					}
				};
			});	
			task.get(p).runTaskLater(Main.getPlugin(), plugin.getConfig().getInt("configuration.loginTime")*20);
		}else{
			Main.sendTitle(p, getString("titles.login"), getString("subtitles.login"), 1, plugin.getConfig().getInt("configuration.loginTime"), 1);
			task.put(p, new BukkitRunnable(){
				@Override
				public void run() {
					if(!LoginManager.getManager().isLogged(p)){
						p.kickPlayer(getString("kick").replace("%line%", "\n"));
					}
				}
			});
			task.get(p).runTaskLater(Main.getPlugin(), plugin.getConfig().getInt("configuration.loginTime")*20);
		}
    }
	
	/**
	 * Clears login state, the failure count and the pending kick task, so the static maps keep no
	 * entry for a player who has left.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		Player p = e.getPlayer();
		LoginManager.getManager().unLogin(p);
		if(tentativas.containsKey(p)){
			tentativas.remove(p);
		}
		cancelTask(p);	
	}
	
	private static void cancelTask(Player p){
		BukkitRunnable t = task.remove(p);
		if(t != null){
			t.cancel();
		}
	}
	
	public boolean onCommand(CommandSender s, Command c, String l, String[] args){
		// Console and other non-player senders get nothing, but the command still counts as
		// handled.
		if(!(s instanceof Player)){
			return true;
		}
		Player p = (Player)s;
		if(c.getName().equalsIgnoreCase("register")){
			if(LoginManager.getManager().hasAccount(p)){
				s.sendMessage(getString("hasAccount"));
				return true;
			}
			
			// Rejects, in order: an existing account, fewer than two arguments, a confirmation
			// that differs, and a password under 6 characters. "/register abc12 abc12" fails on
			// length.
			if(args.length<2){
				s.sendMessage(getString("registerUse"));
				return true;
			}
			
			String a1 = args[0];
			String a2 = args[1];
			
			if(!a2.equals(a1)){
				s.sendMessage(getString("awithb"));
				return true;
			}
			
			if(a1.length()<6){
				s.sendMessage(getString("smallpassword"));
				return true;
			}
			LoginManager.getManager().register(p, a1);
			s.sendMessage(getString("sucess.register.1").replace("%password%", a1));
			
			LoginManager.getManager().login(p);
			Main.sendTitle(p, "§a§lAUTENTICADO", "§fTeleportando", 1, 2, 1);
			Main.sendTitle(p, " ", " ", 1, 1, 1);
			// Drops the pending timeout task now that the player is logged in.
			cancelTask(p);
			// Sends a "Connect" plugin message to the first fallback server (empty string if
			// none), then teleports to the configured fallback location.
			if(plugin.getConfig().getBoolean("bungeecord.enabled")){
				List<String> fallbackServers = plugin.getConfig().getStringList("bungeecord.fallbackserver.servers");
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(b);
				String server = "";
			 	for(String se : fallbackServers){
			 		server=se;
			 		break;
			 	}
			 	try{
			 		out.writeUTF("Connect");
			 		out.writeUTF(server);
			 	}catch(IOException ee){
			 		p.sendMessage("§cError: The server "+server+" doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
			 	}
			 	p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
			 	Location lo = new Location(Bukkit.getWorld(plugin.getConfig().getString("bungeecord.fallbackserver.location.world")), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.x"), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.y"), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.z"));
			 	p.teleport(lo);
		    }
		}
		
		if(c.getName().equalsIgnoreCase("login")){
			if(!LoginManager.getManager().hasAccount(p)){
				s.sendMessage(getString("registerUse"));
				return true;
			}
			
			if(LoginManager.getManager().isLogged(p)){
				s.sendMessage(getString("alreadLogin"));
				return true;
			}
			if(args.length<1){
				s.sendMessage(getString("loginUse"));
				return true;
			}
			String a1 = args[0];
			
			// Compares the first argument with getPassword's value using exact, case-sensitive
			// equals.
			if(a1.equals(LoginManager.getManager().getPassword(p))){
				LoginManager.getManager().login(p);
				s.sendMessage(getString("sucess.login"));
				Main.sendTitle(p, "§a§lAUTENTICADO", "§fTeleportando", 1, 2, 1);
				Main.sendTitle(p, " ", " ", 1, 1, 1);
				cancelTask(p);
				if(plugin.getConfig().getBoolean("bungeecord.enabled")){
					List<String> fallbackServers = plugin.getConfig().getStringList("bungeecord.fallbackserver.servers");
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(b);
					String server = "";
				 	for(String se : fallbackServers){
				 		server=se;
				 		break;
				 	}
				 	try{
				 		out.writeUTF("Connect");
				 		out.writeUTF(server);
				 	}catch(IOException ee){
				 		p.sendMessage("§cError: The server "+server+" doesn't exist. You can configurate the plug-in in config.yml at bungeecord section.");
				 	}
				 	p.sendPluginMessage(Main.getPlugin(), "BungeeCord", b.toByteArray());
				 	Location lo = new Location(Bukkit.getWorld(plugin.getConfig().getString("bungeecord.fallbackserver.location.world")), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.x"), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.y"), plugin.getConfig().getDouble("bungeecord.fallbackserver.location.z"));
				 	p.teleport(lo);
			    }
				return true;
			}else{
				// Trace: the first wrong password stores 2 and sends incorrectPassword.2. The
				// second finds 2, stores 1 and sends incorrectPassword.1. The third finds 1,
				// removes the entry and kicks. So the third wrong password in a session kicks the
				// player.
				if(!tentativas.containsKey(p)){
					tentativas.put(p, 2);
					s.sendMessage(getString("incorrectPassword.2"));
				}else{	
					if(tentativas.get(p) == 0){
						p.kickPlayer(getString("incorrectPassword.3"));
						tentativas.remove(p);
						return true;
					}
					if(tentativas.get(p) == 1){
						tentativas.remove(p);
						p.kickPlayer(getString("incorrectPassword.3"));
						return true;
					}
					tentativas.remove(p);
					tentativas.put(p, 1);
					s.sendMessage(getString("incorrectPassword.1"));
				}
			}
			return true;
		}
		if(c.getName().equalsIgnoreCase("changePassword")){
			if(args.length<2){
				s.sendMessage("§7Use /changepassword <old password> <new password>");
				return true;
			}
			// Replaces the password only when the first argument equals the current one; this
			// branch does not check whether the player is logged in.
			if(args[0].equals(LoginManager.getManager().getPassword(p))){
				LoginManager.getManager().changePassword(p, args[1]);
				s.sendMessage(getString("sucess.changePassword").replace("%password%", args[1]));
				return true;
			}else{
				s.sendMessage(getString("incorrectPassword.changePassword.incorrect"));
				return true;
			}
		}
		// Returning false for an unmatched command name makes Bukkit show that command's usage
		// text.
		return false;
	}
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e){
		// Only the attacker is checked; hits taken by an unlogged player from others are not
		// blocked here.
		if(!(e.getDamager() instanceof Player)){
			return;
		}
		Player p = (Player) e.getDamager();
		if(plugin.getConfig().getBoolean("unlogged.canPvP")){
			//action Allowed
		}else{
			if(!LoginManager.getManager().hasAccount(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.register"));
				return;
			}else if(!LoginManager.getManager().isLogged(p)){
				e.setCancelled(true);
				p.sendMessage(getString("noAction.login"));
				return;
			}
		}		
	}
	
	@EventHandler
	public void onMove(final PlayerMoveEvent e){
		Player p = e.getPlayer();
		// Logged-in players, or any player when unlogged.canMove is set, move freely. This check
		// uses isLogged only, so the prompt is always the login one.
		if(plugin.getConfig().getBoolean("unlogged.canMove") || LoginManager.getManager().isLogged(p)){
			//action allowed
		}else{
			// A move whose target Y is below the current Y is let through so an unlogged player
			// can still fall. Level or upward moves are cancelled, and each cancelled move event
			// sends the prompt again.
			if(e.getTo().getY()<p.getLocation().getY()){
				e.setCancelled(false);
				return;
			}else{
				e.setCancelled(true);
				p.sendMessage(getString("noAction.login"));
				return;
			}
		}
	}
}
