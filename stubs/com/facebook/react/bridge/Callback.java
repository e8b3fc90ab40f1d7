package com.facebook.react.bridge;

/** Stand-in for React Native's Callback: a JavaScript function that the host hands in. */
public interface Callback {
    void invoke(Object... args);
}
