/*
 * Holds one static JDBC connection to a MySQL server, built from the "mysql.*" config keys. open
 * connects and then creates the tables, close releases the connection, and resetConnection chains
 * the two. Subclasses such as LoginManager reach the shared connection through the protected con
 * field. The constructor must run before open, because it is the only place the JDBC URL is
 * assembled.
 */
package me.bruno.login.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import me.bruno.login.Main;

import org.bukkit.Bukkit;

public class MySql {
		
    public MySql() {
    	url = "jdbc:mysql://" + host + ":" + port + "/" + database;
    }
    
    /**
     * These static initialisers read the plugin config once, at class load, so config changes made
     * later are not picked up by this class.
     */
    private static Main m = Main.getPlugin();
    
    private static String host = m.getConfig().getString("mysql.host");
    private static String database = m.getConfig().getString("mysql.database");
    private static String url;
    
    private static String user = m.getConfig().getString("mysql.user");
    
    private static String password = m.getConfig().getString("mysql.password");
    
    private static int port = m.getConfig().getInt("mysql.port");
    
    /**
     * Shared by every instance and subclass; it stays null until open succeeds, and create checks
     * for null before use.
     */
    protected static Connection con = null;
	
    public static void open() {
        try {
            con = DriverManager.getConnection(
                    url,
                    user,
                    password);
            create();
            Bukkit.getConsoleSender().sendMessage("\u00a7aConex\u00e3o com o banco de dados aberta!");
        } catch (SQLException e) {
        	Bukkit.getConsoleSender().sendMessage("\u00a7cImposs\u00edvel conectar com o banco de dados! Desativado plugin...");
        	// On a failed connection the whole plugin is disabled rather than left running without
        	// storage.
        	Bukkit.getPluginManager().disablePlugin(Main.getPlugin());
        	return;
        	
        }
    }
    
    public static void close() {
    	if(con != null) {
    		try {
              con.close();
              Bukkit.getConsoleSender().sendMessage("\u00a7aConex\u00e3o com o banco de dados fechada!");
    		} catch (SQLException e) {
    			Bukkit.getConsoleSender().sendMessage("\u00a7cImposs\u00edvel fechar a conex\u00e3o com o banco de dados!");
    			return;
			}
    	}
    }
    	
    private static void create() {
    	if(con != null) {
			// A failure here is ignored, and table creation still goes ahead on the current
			// connection.
			try (PreparedStatement s = con.prepareStatement("CREATE DATABASE IF NOT EXISTS `loginplugin`")) {
				s.executeUpdate();
			} catch (SQLException e) {
			}
    		
    		Bukkit.getConsoleSender().sendMessage("\u00a7aCarregando tabela!");
    		try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `accounts`(`player` VARCHAR(64), `password` VARCHAR(16))")) {
				s.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("\u00a7aTabela carregada: Accounts");
			} catch (SQLException e) {
				Bukkit.getConsoleSender().sendMessage("\u00a7cImposs\u00edvel carregar tabela: Accounts");
    		}
    		try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `login`(`player` VARCHAR(64), `password` VARCHAR(16))")) {
    			s.executeUpdate();
    			Bukkit.getConsoleSender().sendMessage("\u00a7aTabela carregada: Login");
    		} catch (SQLException e) {
    			Bukkit.getConsoleSender().sendMessage("\u00a7cImposs\u00edvel carregar tabela: Login");
    		}
    	}
    }
    
    protected static void resetConnection() {
    	 // Closing first means a live connection is released before open replaces con with a new
    	 // one.
    	 close();open();
    }
}
