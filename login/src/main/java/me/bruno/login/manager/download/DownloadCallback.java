/*
 * Reports how a download ended: finished, or error with the exception raised.
 */
package me.bruno.login.manager.download;

public interface DownloadCallback {
	
	void finished();
	void error(Exception e);

}
