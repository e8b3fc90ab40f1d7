/*
 * Runs inside Robolectric the way React Native's host would: it loads the TellaNex package's
 * native modules into a list, looks each up by its JavaScript name and calls it with callbacks
 * that print what they receive, while the risk SDK module is driven directly through
 * PelraVexTestHost. The risk SDK is loaded and given usage data before the React context exists;
 * after signing in with a wrong and then the right secret, it sends a device match, runs and
 * drains periodic sync, and reads back over HTTP what the API stored.
 */
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.tellanex.AppInfoDetails;
import com.tellanex.TellaNexModule;
import com.tellanex.TellaNexPackage;

import in.pelravex.PelraVexTestHost;
import in.pelravex.mobileriskmanager.common.network.ApiHelper;
import in.pelravex.mobileriskmanagerreact.RiskSdkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays React Native's host: loads each library's ReactPackage, finds the modules by name as
 * JavaScript does, calls them and prints what comes back. With the PelraVex API stand-in running
 * (see README; -Dpelravex.api.url and -Dsecret say where and with what secret), run:
 * mvn test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {
    /**
     * Every module of every loaded package, in the order the packages return them; module searches
     * this list.
     */
    private final List<NativeModule> modules = new ArrayList<>();

    /**
     * Returns the first module whose getName equals name, so with duplicate names the earlier one
     * wins; an unknown name throws instead of returning null.
     */
    private NativeModule module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalStateException("JavaScript finds no module " + name);
    }

    @Test
    public void run() throws Exception {
        // The device's part: usage access granted, and the network usage that it reports.
        RiskSdkModule riskSdk = PelraVexTestHost.load(RuntimeEnvironment.getApplication());
        PelraVexTestHost.addUsage(android.net.ConnectivityManager.TYPE_WIFI, -1, 52_428_800, 5_242_880);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (ReactPackage reactPackage : new ReactPackage[] {new TellaNexPackage()}) {
            modules.addAll(reactPackage.createNativeModules(context));
        }

        // The factors come from -Da and -Db, or 6 and 7 when unset; a non-numeric value throws
        // NumberFormatException.
        double a = Double.parseDouble(System.getProperty("a", "6")), b = Double.parseDouble(System.getProperty("b", "7"));
        ((TellaNexModule) module("TellaNex")).multiply(a, b,
                value -> System.out.println("TellaNex.multiply(" + a + ", " + b + ") resolved " + value));
        ((AppInfoDetails) module("AppInfoDetails")).fetchAppInfo(args -> {
            // The callback gets the error first and the app list second, as a WritableNativeArray
            // that is converted to plain Java objects for printing.
            System.out.println("AppInfoDetails.fetchAppInfo error " + args[0]);
            for (Object app : ((WritableNativeArray) args[1]).toArrayList()) {
                System.out.println("  " + app);
            }
        });

        String secret = System.getProperty("secret", "s3cret");
        System.out.println("PelraVexRiskSdk constants " + riskSdk.getConstants());
        // Appending one character makes the secret differ from the accepted one, so this first
        // call shows the refusal.
        System.out.println("createUser(wrong secret) answers " + Arrays.toString(PelraVexTestHost.createUser(riskSdk, "alice", secret + "x")));
        System.out.println("createUser(right secret) answers " + Arrays.toString(PelraVexTestHost.createUser(riskSdk, "alice", secret)));
        riskSdk.setDeviceMatch("alice@example.com", "Alice", "+911234567890");
        riskSdk.startPeriodicSync(6);
        PelraVexTestHost.drain();
        riskSdk.stopPeriodicSync();
        for (String path : new String[] {"devicematch", "datasource/individual/totalnetworkusage", "datasource/individual/networkusage"}) {
            // The base comes from the property named by ApiHelper.BASE_URL_PROPERTY, with a local
            // default, and each path is appended to it.
            URL url = new URL(System.getProperty(ApiHelper.BASE_URL_PROPERTY, "http://127.0.0.1:8765/") + path);
            try (InputStream in = url.openStream()) {
                System.out.println("The API stand-in stored under " + path + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
