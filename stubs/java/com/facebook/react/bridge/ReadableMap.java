// Stand-in for React Native's ReadableMap: a map handed in from JavaScript.
package com.facebook.react.bridge;

public interface ReadableMap {
    ReadableMap getMap(String name);

    String getString(String name);

    int getInt(String name);
}
