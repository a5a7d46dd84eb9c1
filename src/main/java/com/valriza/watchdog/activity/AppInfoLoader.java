/*
 * Builds the list of app entries for the packages named in
 * WatchdogAccessService.monitoredPackages, skipping any that the PackageManager cannot find on the
 * device. Each entry holds the app's icon, label and package name, plus whether NotifyPackageStore
 * already contains that package. The list is then sorted by label using AppNameComparator.
 */
package com.valriza.watchdog.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valriza.watchdog.app.WatchdogAccessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppInfoLoader  {

    /**
     * A single static comparator is shared by all loaders; it compares AppEntry titles with a
     * locale-aware Collator.
     */
    private static final Comparator nameComparator = new AppNameComparator();

    Context context = null;
    PackageManager packageManager = null;

    public AppInfoLoader(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
    }

    /**
     * The caller's list is cleared and refilled in place, so the returned reference is the same
     * object that was passed in. With no installed monitored packages, it comes back empty.
     */
    public ArrayList loadAppList(ArrayList appList, NotifyPackageStore packageSettings) {

        appList.clear();
        PackageInfo info = null;
        for (int i = 0; i < WatchdogAccessService.monitoredPackages.length; i++) {

            try {
                info = packageManager.getPackageInfo(WatchdogAccessService.monitoredPackages[i], 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed is skipped instead of aborting the whole load.
                continue;
            }

            String pkgName = info.applicationInfo.packageName;
            AppEntry entry = new AppEntry(2, info.applicationInfo.loadIcon(packageManager),
                    info.applicationInfo.loadLabel(packageManager).toString(),
                    pkgName, packageSettings.containsPackage(pkgName), true);
            appList.add(entry);

        Log.i("TAG", "application packageName : "+info.applicationInfo.packageName);

        }
        // Sorting happens once, after every entry is added.
        Collections.sort(appList, nameComparator);
        return appList;


    }


}
