// Stand-in for React Native (whose bridge is native code that a JVM cannot load): just what the app calls.
package com.facebook.react.uimanager;

/** A native view that JS may render; the app has none. */
public abstract class ViewManager {
}
