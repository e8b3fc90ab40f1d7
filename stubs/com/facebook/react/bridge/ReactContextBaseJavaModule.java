package com.facebook.react.bridge;

import java.util.Map;

/**
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module with the host's
 * context and, where it overrides getConstants, constants for JavaScript.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    public Map<String, Object> getConstants() {
        return null;
    }
}
