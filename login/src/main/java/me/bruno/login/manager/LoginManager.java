/*
 * Stores accounts, login state and six-digit PINs for players, keyed by UUID string, in either
 * MySQL or the plugin's accounts YAML, chosen on each call by "mysql.enabled". Account existence
 * is a row in `accounts` or the "users.<uuid>.registred" flag. Login state is a row in `login` or
 * the "users.<uuid>.logged" flag. Most writers check hasAccount or isLogged first. SQL errors are
 * printed and swallowed, so queries then report false or null.
 */
package me.bruno.login.manager;

import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.bruno.login.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/*
 * TABLES:
 * ACCOUNTS:
 * player varchar(64)
 * password varchar(16)
 * 
 * LOGIN:
 * player varchar(64)
 * password varchar(16)
 * 
 * PINS:
 * player varchar(64)
 * pin varchar(30)
 */
public class LoginManager extends MySql{
	
	/**
	 * Set by the constructor, so getManager returns the most recently built instance and returns
	 * null before any is built.
	 */
	private static LoginManager lm;
	
	public LoginManager(){
		lm = this;
	}
	
	public void resetAccount(Player p){
		// Logging out comes before deletion so that no login state is left behind for a removed
		// account.
		if(this.isLogged(p)){
			this.unLogin(p);
		}
		if(this.hasAccount(p)){
			this.delete(p);
		}
	}
	
	public static LoginManager getManager(){
		return lm;
	}
	
	public boolean isMySql(){
		return Main.getPlugin().getConfig().getBoolean("mysql.enabled");
	}
	
	public FileConfiguration getFile(){
		return Main.getAccounts();
	}
	
	public void login(Player p) {
		if(this.isMySql()){
			if(this.hasAccount(p)){
				// Only the player column is filled; isLogged checks just for a row's presence.
				try (PreparedStatement s = con.prepareStatement("INSERT INTO `login`(`player`) VALUES (?)")) {
					s.setString(1, p.getUniqueId().toString());
					s.executeUpdate();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}else{
			if(this.hasAccount(p)){
				this.getFile().set("users." + p.getUniqueId().toString() + ".logged", true);
				Main.save();
			}
		}
	}
	
	public void register(Player p, String senha) {
		if(this.isMySql()){
			if(!this.hasAccount(p)){
				try (PreparedStatement s = con.prepareStatement("INSERT INTO `accounts`(`player`, `password`) VALUES (?,?)")) {
					s.setString(1, p.getUniqueId().toString());
					s.setString(2, senha);
					s.executeUpdate();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}else{
			if(!this.hasAccount(p)){
				// A new file-mode account starts logged in, whereas the MySQL branch adds no
				// `login` row on registration.
				this.getFile().set("users." + p.getUniqueId().toString() + ".logged", true);
				this.getFile().set("users." + p.getUniqueId().toString() + ".registred", true);
				this.getFile().set("users." + p.getUniqueId().toString() + ".password", senha);
				Main.save();
			}
		}
	}

	public boolean isLogged(Player p) {
		if(this.isMySql()){
			try (PreparedStatement s = con.prepareStatement("SELECT * FROM `login` WHERE `player` = ?")) {
				s.setString(1, p.getUniqueId().toString());
				ResultSet rs = s.executeQuery();
				if(rs.next()) {
					return true;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
			return false;
		}else{
			// A missing key reads as false, so unknown players count as not logged in.
			return this.getFile().getBoolean("users." + p.getUniqueId().toString() + ".logged");
		}
	}
	
	public void unLogin(Player p) {
		if(this.isMySql()){
			if(this.isLogged(p)){
				try (PreparedStatement s = con.prepareStatement("DELETE FROM `login` WHERE `player` = ?")) {
					s.setString(1, p.getUniqueId().toString());
					s.executeUpdate();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}else{
			this.getFile().set("users." + p.getUniqueId().toString() + ".logged", false);
			Main.save();
		}
	}
	
	public boolean hasAccount(Player p){
		if(this.isMySql()){
			try (PreparedStatement s = con.prepareStatement("SELECT * FROM `accounts` WHERE `player` = ?")) {
				s.setString(1, p.getUniqueId().toString());
				ResultSet rs = s.executeQuery();
				if(rs.next()) {
					return true;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
			return false;
		}else{
			// Presence is tracked by this flag, not by the stored password.
			return this.getFile().getBoolean("users." + p.getUniqueId().toString() + ".registred");
		}
	}
	
	public void delete(Player p) {
		if(this.isMySql()){
			if(this.hasAccount(p)){
				// The login row is removed first, so a deleted account can't still read as logged
				// in.
				this.unLogin(p);
				
				try (PreparedStatement s = con.prepareStatement("DELETE FROM `accounts` WHERE `player` = ?")) {
					s.setString(1, p.getUniqueId().toString());
					s.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}else{
			// Setting the whole "users.<uuid>" section to null removes the logged, registred and
			// password keys together; "pins.<uuid>" is left untouched.
			this.getFile().set("users." + p.getUniqueId().toString(), null);
			Main.save();
		}
	}
	
	public void changePassword(Player p, String password) {
		// Replacing works by delete then register. In MySQL mode delete also removes the login row
		// and register does not add one, so the player ends logged out. In file mode register sets
		// logged to true again.
		this.delete(p);
		this.register(p, password);
	}
	
	public String getPassword(Player p) {
		if(this.isMySql()){
			if(this.hasAccount(p)){
				try (PreparedStatement s = con.prepareStatement("SELECT * FROM `accounts` WHERE `player` = ?")) {
					s.setString(1, p.getUniqueId().toString());
					ResultSet rs = s.executeQuery();
					if(rs.next()) {
						return rs.getString("password");
					}
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
			return null;
		}else{
			return this.getFile().getString("users." + p.getUniqueId().toString() + ".password");
		}
	}
	
	public boolean isGen(Player p) {
		// True whenever a PIN is stored, in either backend.
		return this.getPin(p) != null;
	}
	
	public void genPin(Player p) {
		// nextInt(900000) yields 0 to 899999, so the PIN always has six digits, from 100000 to
		// 999999; a draw of 42 gives "100042".
		String pin = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		if(this.isMySql()){
			// The old row is deleted before the insert so each player keeps at most one PIN row,
			// and regenerating replaces the previous PIN.
			try (PreparedStatement d = con.prepareStatement("DELETE FROM `pins` WHERE `player` = ?");
					PreparedStatement s = con.prepareStatement("INSERT INTO `pins`(`player`, `pin`) VALUES (?,?)")) {
				d.setString(1, p.getUniqueId().toString());
				d.executeUpdate();
				s.setString(1, p.getUniqueId().toString());
				s.setString(2, pin);
				s.executeUpdate();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}else{
			this.getFile().set("pins." + p.getUniqueId().toString(), pin);
			Main.save();
		}
	}
	
	public String getPin(Player p) {
		if(this.isMySql()){
			try (PreparedStatement s = con.prepareStatement("SELECT * FROM `pins` WHERE `player` = ?")) {
				s.setString(1, p.getUniqueId().toString());
				ResultSet rs = s.executeQuery();
				if(rs.next()) {
					return rs.getString("pin");
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
			// Reached both when no row matches and after a swallowed SQL error, so null does not
			// tell the two apart.
			return null;
		}else{
			return this.getFile().getString("pins." + p.getUniqueId().toString());
		}
	}
}
