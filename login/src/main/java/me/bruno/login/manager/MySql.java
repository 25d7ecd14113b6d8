/*
 * Holds one shared static MySQL connection for the plugin. open() connects, creates the tables,
 * and disables the plugin if connecting fails. Host, database, user, password and port are read
 * from the config once, when the class first loads, so later config edits are not seen. The JDBC
 * url is built only by the constructor, so an instance must be created before open() is called.
 */
package me.bruno.login.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import me.bruno.login.Main;

import org.bukkit.Bukkit;

public class MySql {
	
	/**
	 * Main.getPlugin() must already return the plugin when this class loads, because every static
	 * field below is read through it.
	 */
	private static Main plugin = Main.getPlugin();
	
	private static String host = plugin.getConfig().getString("mysql.host");
	private static String database = plugin.getConfig().getString("mysql.database");
	private static String url;
	private static String user = plugin.getConfig().getString("mysql.user");
	private static String password = plugin.getConfig().getString("mysql.password");
	private static int port = plugin.getConfig().getInt("mysql.port");
	
	protected static Connection con = null;
	
	public MySql() {
		url = "jdbc:mysql://" + host + ":" + port + "/" + database;
	}
	
	public static void open() {
		try {
			// A null url, as when no instance was created yet, makes getConnection throw, which
			// leads to the plugin being disabled.
			con = DriverManager.getConnection(url, user, password);
			create();
			Bukkit.getConsoleSender().sendMessage("§aConexão com o banco de dados aberta!");
		} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível conectar com o banco de dados! Desativado plugin..."); Bukkit.getPluginManager().disablePlugin(Main.getPlugin()); }
	}
	
	public static void close() {
		if (con != null) {
			try {
				con.close();
				Bukkit.getConsoleSender().sendMessage("§aConexão com o banco de dados fechada!");
			} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível fechar a conexão com o banco de dados!"); }
		}
	}
	
	private static void create() {
		if (con != null) {
			// Any failure here is ignored. The tables below go into the database named in the url,
			// not this one.
			try (PreparedStatement s = con.prepareStatement("CREATE DATABASE IF NOT EXISTS `loginplugin`")) {
				s.executeUpdate();
			} catch (SQLException e) { }
			
			Bukkit.getConsoleSender().sendMessage("§aCarregando tabela!");
			// Each table has its own try, so one failure is logged and the remaining tables are
			// still attempted.
			try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `accounts`(`player` VARCHAR(64), `password` VARCHAR(16))")) {
				s.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("§aTabela carregada: Accounts");
			} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível carregar tabela: Accounts"); }
			try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `login`(`player` VARCHAR(64), `password` VARCHAR(16))")) {
				s.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("§aTabela carregada: Login");
			} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível carregar tabela: Login"); }
			try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `dates`(`player` VARCHAR(64), `last` VARCHAR(30), `first` VARCHAR(30))")) {
				s.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("§aTabela carregada: Dates");
			} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível carregar tabela: Dates"); }
			try (PreparedStatement s = con.prepareStatement("CREATE TABLE IF NOT EXISTS `pins`(`player` VARCHAR(64), `pin` VARCHAR(30))")) {
				s.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("§aTabela carregada: Pins");
			} catch (SQLException e) { Bukkit.getConsoleSender().sendMessage("§cImpossível carregar tabela: Pins"); }
		}
	}
	
	/**
	 * open() runs create() again, which is harmless because every statement uses IF NOT EXISTS.
	 */
	protected static void resetConnection() {
		close(); open();
	}
	
}
