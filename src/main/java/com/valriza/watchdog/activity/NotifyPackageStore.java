/*
 * Keeps the packages chosen for notification as one settings string made of "%name%;" entries,
 * with the mail package as a separate setting. Instance methods reload the string from
 * SettingsStore before use and write it back after a change. The static getters and checks read
 * only the last loaded copy in static fields, so a load or an instance call must come first.
 */
package com.valriza.watchdog.activity;

import android.content.Context;
import android.util.Log;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogAccessService;

public class NotifyPackageStore {
	private final boolean LOCAL_LOGV = true;
	/**
	 * Static, so every instance shares it and the most recent constructor call replaces it;
	 * getFunctionName reads its resources.
	 */
	static Context context = null;

	static String packages = null;
	static String mailPackage = null;

	SettingsStore prefs = null;

	// stored package list entries have the form "%name%;"
	private static String wrapPackageName(String pkgName) {
		StringBuffer stb = new StringBuffer();

		stb.append("%").append(pkgName).append("%;");

		return stb.toString();
	}

	public NotifyPackageStore(Context context) {
		NotifyPackageStore.context = context;

		prefs = new SettingsStore(NotifyPackageStore.context);
	}

	public void addPackage(String pkgName) {

		loadPackages();
		if (LOCAL_LOGV)
			Log.i("AppsPkg", "Save Before Pkgs : " + packages);

		// Because % wraps the name on both sides, "com.a" cannot match inside "com.ab" or
		// "x.com.a"; adding a name that is already present leaves the stored string unchanged.
		String packageName = wrapPackageName(pkgName);

		if (packages.contains(packageName)) {
			if (LOCAL_LOGV)
				Log.d("AppsPkg", "Exist Pkg Name : " + pkgName);
		} else {
			packages += packageName;
			if (LOCAL_LOGV)
				Log.d("AppsPkg", "Save After Pkgs : " + packages);

			prefs.putString("pref_noti_pkgs", packages);
		}
	}

	public void removePackage(String pkgName) {

		loadPackages();

		String packageName = wrapPackageName(pkgName);

		if (LOCAL_LOGV)
			Log.i("AppsPkg", "Remove Before Pkgs : " + packages);

		// replace removes every occurrence; removing a name that is absent writes the string back
		// unchanged.
		packages = packages.replace(packageName, "");

		if (LOCAL_LOGV)
			Log.d("AppsPkg", "Remove After Pkgs : " + packages);

		prefs.putString("pref_noti_pkgs", packages);

	}

	public void loadPackages() {
		packages = prefs.getString("pref_noti_pkgs");
	}

	public void loadMailPackage() {
		mailPackage = prefs.getString("pref_mail_package");
	}

	public boolean containsPackage(String pkgName) {
		loadPackages();

		String packageName = wrapPackageName(pkgName);
		return packages.contains(packageName);
	}

	public static String getPackages() {
		return packages;
	}

	public static String getMailPackage() {
		return mailPackage;
	}

	public static boolean isNotifyPackage(String pkgName) {
		String packageName = wrapPackageName(pkgName);

		return packages.contains(packageName);
	}

	/**
	 * True only when both names are non-null and equal; if loadMailPackage has never run, the mail
	 * package is still null and the result is false.
	 */
	public static boolean isMailPackage(String recvPkg) {
		boolean result = false;

		if (mailPackage == null) {
			Log.i("AppsPkg", "Email Package is Null!!!");
			result = false;
		} else {
			if (recvPkg == null) {
				Log.i("AppsPkg", "Receive Package is Null!!!");
				result = false;
			} else {
				if (mailPackage.equals(recvPkg))
					result = true;
				else
					result = false;
			}
		}
		return result;
	}

	/**
	 * Finds pkgName in WatchdogAccessService.monitoredPackages and returns the func_talk_names
	 * entry at the same index, or null if nothing matches; the two arrays correspond by position.
	 */
	public static String getFunctionName(String pkgName) {
		String functionName = null;
		String[] strPkgs = WatchdogAccessService.monitoredPackages;
		String[] strFuncs = context.getResources().getStringArray(R.array.func_talk_names);

		for (int i = 0; i < strPkgs.length; i++) {
			if (strPkgs[i].equals(pkgName)) {
				functionName = strFuncs[i];
				break;
			}
		}

		return functionName;
	}
}
