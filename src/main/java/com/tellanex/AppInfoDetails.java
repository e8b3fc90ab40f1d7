/*
 * Exposes a React Native method that collects details on every installed application visible
 * through the package manager and hands them to JavaScript as an array of string maps. For each
 * package it looks up its install record, builds one map, and passes the whole array to the
 * callback once the loop ends. Packages whose lookup fails are left out of the result.
 */
package com.tellanex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

public class AppInfoDetails extends ReactContextBaseJavaModule {
    public AppInfoDetails(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppInfoDetails";
    }

    @ReactMethod
    public void fetchAppInfo(Callback callback) {
        final PackageManager packageManager = getReactApplicationContext().getPackageManager();

        // GET_META_DATA also loads each package's meta-data bundle, which nothing below reads.
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        WritableArray applicationInfoArrayList = new WritableNativeArray();
        for (ApplicationInfo applicationInfo : applicationInfoList) {
            WritableMap eachMap = Arguments.createMap();
            PackageInfo packageInfo;
            try {
                // Flags of 0 are enough here: only the install and update times and the source
                // directory are read from this record.
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // removed while the list was built: it is no longer installed
                continue;
            }

            eachMap.putString("app_name", "" + applicationInfo.loadLabel(packageManager).toString());
            // Both times are milliseconds since the epoch, turned into decimal strings.
            eachMap.putString("installed_at", "" + packageInfo.firstInstallTime);
            eachMap.putString("updated_at", "" + packageInfo.lastUpdateTime);
            eachMap.putString("package_name", "" + applicationInfo.packageName);
            eachMap.putString("install_directory", "" + packageInfo.applicationInfo.sourceDir) ;
            // Prefixing with "" turns a null installer, such as for a sideloaded package, into the
            // literal string "null" rather than a missing value.
            eachMap.putString("installer", "" + packageManager.getInstallerPackageName(applicationInfo.packageName)) ;
            // Categories need API 26 or later, so on older devices the map simply has no
            // "category" key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                eachMap.putString("category", "" + ApplicationInfo.getCategoryTitle(getReactApplicationContext(), applicationInfo.category));
            }

            applicationInfoArrayList.pushMap(eachMap);
        }

        // Follows the error-first callback convention: a null first argument, then the finished
        // array.
        callback.invoke(null, applicationInfoArrayList);
    }

}
