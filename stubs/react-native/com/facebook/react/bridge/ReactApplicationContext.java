// Stand-in for React Native (whose bridge is native code that a JVM cannot load): just what the app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Pair;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part: holds the native modules, the current activity and the activity event
 * listeners. It also plays the JS side: callFromJS reaches a module by its name and a
 * {@link ReactMethod} by its name, and the events emitted to JS are kept, in order, in
 * getEmittedEvents.
 */
public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
    private final List<Pair<String, Object>> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModules(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            modules.put(module.getName(), module);
        }
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                (eventName, data) -> emittedEvents.add(Pair.create(eventName, data));
        return jsInterface.cast(emitter);
    }

    /** The events emitted to the JS side, in order: name and data. */
    public List<Pair<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    /**
     * Calls a module's method as JS does: numbers as JS numbers, objects as JSONObject, arrays as
     * JSONArray, which reach the method as bridge maps and arrays.
     */
    public void callFromJS(String moduleName, String methodName, Object... jsArguments) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] arguments = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    arguments[i] = types[i] == int.class ? ((Number) jsArguments[i]).intValue() : fromJS(jsArguments[i]);
                }
                method.invoke(module, arguments);
                return;
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    private static Object fromJS(Object value) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            WritableNativeMap map = new WritableNativeMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.values.put(key, fromJS(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                array.values.add(fromJS(jsonArray.get(i)));
            }
            return array;
        }
        return value;
    }
}
