/*
 * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
 * unknown name, which becomes false.
 */
package com.ralvorio.PlayFun;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查某个应用是否已安装
 */
public class CheckPackage {

	// True when the PackageManager knows the package.
	public boolean isInstall(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
