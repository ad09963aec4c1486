// Stand-in for React Native's WritableNativeMap, held in Java instead of native memory.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements ReadableMap, WritableMap {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        // A missing key throws NullPointerException here, where React Native throws
        // NoSuchKeyException.
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** Host's part: nests a map, as JavaScript objects do. */
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }
}
