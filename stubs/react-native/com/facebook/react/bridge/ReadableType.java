// Stand-in for React Native (whose bridge is native code that a JVM cannot load): just what the app calls.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    /** The type of a value as WritableNativeMap and WritableNativeArray hold it. */
    static ReadableType of(Object value) {
        if (value == null) return Null;
        if (value instanceof java.lang.Boolean) return Boolean;
        if (value instanceof Double) return Number;
        if (value instanceof java.lang.String) return String;
        return value instanceof ReadableMap ? Map : Array;
    }
}
