/*
 * Looks up installed packages and their labels through the application context's package manager.
 * Each label found is kept in a concurrent map, so later calls for that package skip the lookup.
 */
package nc.renaelcrepus.tna.accessibility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nc.renaelcrepus.tna.moc.AppContextHolder;

/** Installed packages and their app names, the names kept once looked up. */
public final class AppNameResolver {
    public static final AppNameResolver INSTANCE = new AppNameResolver();

    private final Map<String, String> appNames = new ConcurrentHashMap<>();

    private AppNameResolver() {
    }

    public List<String> getInstalledPackages() {
        List<String> packageNames = new ArrayList<>();
        // Flags 0 asks only for basic package info; the list holds whatever the package manager
        // returns to this app.
        for (PackageInfo info : AppContextHolder.getContext().getPackageManager().getInstalledPackages(0)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    /** The app's label, or null when the package is not installed. */
    public String getAppName(String packageName) {
        String name = appNames.get(packageName);
        if (name == null) {
            PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                name = packageManager.getApplicationLabel(info).toString();
                // Packages that are not found are not cached, so a later call finds them once
                // installed; two threads missing the cache together both look the label up and
                // both store it.
                appNames.put(packageName, name);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return name;
    }
}
