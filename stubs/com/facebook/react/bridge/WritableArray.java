package com.facebook.react.bridge;

/** Stand-in for React Native's WritableArray: a JavaScript array built in Java. */
public interface WritableArray {
    void pushMap(ReadableMap map);
}
