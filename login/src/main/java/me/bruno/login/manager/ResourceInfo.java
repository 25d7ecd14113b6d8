/*
 * A plain data holder linking a resource id to its file and latest version.
 */
package me.bruno.login.manager;

public class ResourceInfo {
    public int id;
    public boolean external;
    public ResourceFile file;
    
    public ResourceVersion latestVersion;
}
