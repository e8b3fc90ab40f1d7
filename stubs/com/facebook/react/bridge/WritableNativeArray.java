package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's WritableNativeArray, which holds its items in React Native's native
 * library; here they are a plain ArrayList, read back as JavaScript would see them.
 */
public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> items = new ArrayList<>();

    @Override
    public void pushMap(ReadableMap map) {
        items.add(map == null ? null : map.toHashMap());
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(items);
    }
}
