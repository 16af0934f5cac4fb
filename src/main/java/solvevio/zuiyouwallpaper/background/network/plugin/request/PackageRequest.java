/*
 * Holds the package name, version name and type that VersionChecker sends as query parameters.
 */
package solvevio.zuiyouwallpaper.background.network.plugin.request;

public class PackageRequest {
    public String packageName;
    public String versionName;
    public String type;

    public PackageRequest(String packageName, String versionName, String type) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.type = type;
    }
}
