package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's WritableNativeMap, which holds its entries in React Native's native
 * library; here they are a plain HashMap.
 */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> entries = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(entries);
    }
}
