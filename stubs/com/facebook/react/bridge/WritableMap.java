package com.facebook.react.bridge;

/** Stand-in for React Native's WritableMap: a JavaScript object built in Java. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
