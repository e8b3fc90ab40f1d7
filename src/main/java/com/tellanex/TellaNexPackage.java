package com.tellanex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The library's start: React Native's host loads its native modules through this package.
 */
public class TellaNexPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new TellaNexModule(reactContext), new AppInfoDetails(reactContext));
  }
}
