/*
 * A plain data holder for a downloadable file's type, size and URL.
 */
package me.bruno.login.manager;

public class ResourceFile {
    public String type;
    public int ize;
    public String sizeUnit;
    public String url;
}
