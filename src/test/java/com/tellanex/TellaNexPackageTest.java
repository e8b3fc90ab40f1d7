/*
 * Robolectric tests for the React Native package: it builds the package's native modules against
 * the test application and looks each one up by its reported name. One test checks that multiply
 * resolves the product as a double. The other installs packages in the shadow package manager and
 * checks that fetchAppInfo answers a null error plus one record per package found. Each record
 * carries install and update times as decimal strings, label, source directory, installer and
 * category title.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TellaNexPackageTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<NativeModule> modules =
      new TellaNexPackage().createNativeModules(new ReactApplicationContext(app));

  /**
   * Linear search by getName(); a missing module fails the test with its name instead of causing a
   * later NullPointerException.
   */
  private NativeModule module(String name) {
    for (NativeModule module : modules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    throw new AssertionError("no module " + name);
  }

  @Test
  public void multiplyResolvesTheProduct() {
    // A one-slot array lets the lambda store the resolved value; assertEquals against 12.0 passes
    // only if the value is a Double.
    Object[] resolved = new Object[1];
    ((TellaNexModule) module("TellaNex")).multiply(3, 4, value -> resolved[0] = value);
    assertEquals(12.0, resolved[0]);
  }

  @Test
  public void fetchAppInfoListsEveryInstalledApp() {
    // Millisecond timestamps; for maps the update time is 500000 ms after install, for game the
    // two are equal.
    install("com.example.maps", 1_700_000_000_000L, 1_700_000_500_000L, ApplicationInfo.CATEGORY_MAPS);
    install("com.example.game", 1_600_000_000_000L, 1_600_000_000_000L, ApplicationInfo.CATEGORY_GAME);
    app.getPackageManager().setInstallerPackageName("com.example.maps", "com.android.vending");
    PackageInfo gone = new PackageInfo();
    gone.packageName = "com.example.old";
    gone.applicationInfo = new ApplicationInfo();
    gone.applicationInfo.packageName = "com.example.gone"; // listed, but no longer found by name
    shadowOf(app.getPackageManager()).installPackage(gone);

    // The callback receives its arguments as an array; the first two are copied out: slot 0 is the
    // error and slot 1 the list.
    Object[] args = new Object[2];
    ((AppInfoDetails) module("AppInfoDetails")).fetchAppInfo(a -> System.arraycopy(a, 0, args, 0, 2));

    assertNull(args[0]);
    Map<String, Map<String, Object>> apps = new HashMap<>();
    for (Object item : ((WritableNativeArray) args[1]).toArrayList()) {
      Map<String, Object> map = (Map<String, Object>) item;
      apps.put((String) map.get("package_name"), map);
    }
    // Three distinct package names: the two installed above and the test application itself; the
    // package whose application info isn't found adds no entry.
    assertEquals(3, apps.size());
    Map<String, Object> maps = apps.get("com.example.maps");
    // Times come back as the decimal string of the millisecond value, not as numbers.
    assertEquals("1700000000000", maps.get("installed_at"));
    assertEquals("1700000500000", maps.get("updated_at"));
    assertEquals("Maps app", maps.get("app_name"));
    assertEquals("/data/app/com.example.maps.apk", maps.get("install_directory"));
    assertEquals("com.android.vending", maps.get("installer"));
    assertEquals(String.valueOf(ApplicationInfo.getCategoryTitle(app, ApplicationInfo.CATEGORY_MAPS)), maps.get("category"));
    // With no installer set, the record holds the string "null" rather than a missing value.
    assertEquals("null", apps.get("com.example.game").get("installer"));
    assertEquals("1600000000000", apps.get("com.example.game").get("installed_at"));
    assertEquals(app.getPackageName(), apps.get(app.getPackageName()).get("package_name"));
  }

  private void install(String packageName, long installed, long updated, int category) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.firstInstallTime = installed;
    info.lastUpdateTime = updated;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
    // The label is chosen by suffix so the maps record can be checked for "Maps app".
    info.applicationInfo.nonLocalizedLabel = packageName.endsWith("maps") ? "Maps app" : "Game";
    info.applicationInfo.category = category;
    shadowOf(app.getPackageManager()).installPackage(info);
  }
}
