package solvevio.zuiyouwallpaper.background.network.plugin.response;

/**
 * The newest release of a package, as the update server lists it.
 */
public class PluginInfo {
    public String packageName;
    public String version;
    public String url;
    public String description;
}
