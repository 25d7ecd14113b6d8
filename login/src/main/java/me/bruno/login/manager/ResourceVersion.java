/*
 * A plain data holder for one version's id, name, release time and URL.
 */
package me.bruno.login.manager;

public class ResourceVersion {
    public int id;
    public String name;
    public long releaseDate;
    public String url;
}
