package com.facebook.react.bridge;

/** Stand-in for React Native's Promise: a JavaScript promise that the host hands in. */
public interface Promise {
    void resolve(Object value);
}
