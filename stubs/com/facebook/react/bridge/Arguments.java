package com.facebook.react.bridge;

/** Stand-in for React Native's Arguments: makes the maps handed to JavaScript. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
