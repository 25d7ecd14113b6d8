/*
 * Plugin entry point: on enable it stores itself in a static field that other classes read through
 * getPlugin, creates the LoginManager, routes the register, login and changePassword commands and
 * all event listening to Eventos instances, and opens MySql when mysql.enabled is set. On disable
 * it closes that connection under the same flag. sendTitle writes title, subtitle and timing
 * packets straight to a player's network connection.
 */
package me.bruno.login;

import com.google.gson.JsonPrimitive;

import me.bruno.login.events.Eventos;
import me.bruno.login.manager.LanguageManager;
import me.bruno.login.manager.LoginManager;
import me.bruno.login.manager.MySql;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	
    private static Main plugin;
    
    public static Main getPlugin(){
    	return plugin;
    }
	
	public void onEnable(){
		// Must run before registerCommands, because Eventos copies Main.getPlugin() into a static
		// field when its class is first loaded by the new Eventos() below.
		plugin=this;
		new LoginManager();
		registerCommands();
		registerListeners();
		if(getConfig().getBoolean("mysql.enabled")){
			MySql.open();
		}
		new LanguageManager().saveFileLanguage();
		saveDefaultConfig();
	}
	
	public void onDisable(){
		if(getConfig().getBoolean("mysql.enabled")){
			MySql.close();
		}
	}
	
	private void registerCommands(){
		getCommand("register").setExecutor(new Eventos());
		getCommand("login").setExecutor(new Eventos());
		getCommand("changePassword").setExecutor(new Eventos());
	}
	
	private void registerListeners(){
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new Eventos(), this);
	}
	
	public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeout) {
        // JsonPrimitive's toString gives a quoted, escaped JSON string, so text containing quotes
        // still forms valid component JSON.
        IChatBaseComponent chatTitle = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(title) + "}");
        IChatBaseComponent chatsubtitle = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(subtitle) + "}");
        PacketPlayOutTitle t = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, chatTitle);
        PacketPlayOutTitle s = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, chatsubtitle);
        // Arguments are seconds turned into ticks at 20 per second; fadeIn 1, stay 5, fadeout 1
        // become 20, 100 and 20 ticks.
        PacketPlayOutTitle length = new PacketPlayOutTitle(fadeIn * 20, stay * 20, fadeout * 20);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(t);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(s);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(length);
    }
}
