package in.pelravex.mobileriskmanagerreact;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import in.pelravex.mobileriskmanager.PelraVex;

import java.util.Collections;
import java.util.List;

/**
 * The bridge's start: React Native's host loads RiskSdkModule through this package, which first
 * hands the SDK the application context.
 */
public class RiskSdkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        PelraVex.init(reactContext);
        return Collections.<NativeModule>singletonList(new RiskSdkModule(reactContext));
    }
}
