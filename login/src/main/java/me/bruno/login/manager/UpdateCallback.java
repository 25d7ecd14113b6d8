/*
 * Receives an update check result: either a newer version and link, or up to date.
 */
package me.bruno.login.manager;

public interface UpdateCallback {
	
	void updateAvailable(String newVersion, String downloadUrl, boolean hasDirectDownload);
	void upToDate();

}
