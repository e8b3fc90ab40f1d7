import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.tellanex.AppInfoDetails;
import com.tellanex.TellaNexModule;
import com.tellanex.TellaNexPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's host: loads each library's ReactPackage, finds the modules by name as
 * JavaScript does, calls them and prints what comes back. Run: mvn test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {
    private final List<NativeModule> modules = new ArrayList<>();

    private NativeModule module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalStateException("JavaScript finds no module " + name);
    }

    @Test
    public void run() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (ReactPackage reactPackage : new ReactPackage[] {new TellaNexPackage()}) {
            modules.addAll(reactPackage.createNativeModules(context));
        }

        double a = Double.parseDouble(System.getProperty("a", "6")), b = Double.parseDouble(System.getProperty("b", "7"));
        ((TellaNexModule) module("TellaNex")).multiply(a, b,
                value -> System.out.println("TellaNex.multiply(" + a + ", " + b + ") resolved " + value));
        ((AppInfoDetails) module("AppInfoDetails")).fetchAppInfo(args -> {
            System.out.println("AppInfoDetails.fetchAppInfo error " + args[0]);
            for (Object app : ((WritableNativeArray) args[1]).toArrayList()) {
                System.out.println("  " + app);
            }
        });
    }
}
