/*
 * Registers a React Native module called TellaNex with one promise-based method that returns the
 * product of two numbers.
 */
package com.tellanex;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = TellaNexModule.NAME)
public class TellaNexModule extends ReactContextBaseJavaModule {
  public static final String NAME = "TellaNex";

  public TellaNexModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void multiply(double a, double b, Promise promise) {
    // Resolves right away and never rejects, since the product of two doubles cannot fail.
    promise.resolve(a * b);
  }


}
