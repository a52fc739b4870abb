/*
 * Registers the app's five native modules with React Native, each built on the same application
 * context, and exports no custom views.
 */
package com.cyvaro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the app's native modules to React Native.
 */
public class CyvaroPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding or removing a module means editing this
        // call; every module shares the one context passed in.
        return Arrays.<NativeModule>asList(
                new RNPhotoPickerModule(reactContext),
                new RNPreviewFileModule(reactContext),
                new RNShareJobModule(reactContext),
                new RNSyncDataModule(reactContext),
                new RNUploadResumeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are exported, so an empty immutable list is enough.
        return Collections.emptyList();
    }
}
