/*
 * Converts arrays between the React Native bridge types, org.json JSONArray and plain Object[],
 * working with MapUtil so nested arrays and maps are converted at every depth. Bridge numbers are
 * always read as double. The Object[] forms hold Boolean, Double, String, null, HashMap and
 * Object[] values, which toWritableArray turns back into a bridge array.
 */
package com.cyvaro.Utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayUtil {
    /**
     * Fills the JSONArray by index, so position i in the input stays position i in the result; a
     * bridge null goes in as a null entry.
     */
    public static JSONArray toJSONArray(ReadableArray array) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            ReadableType type = array.getType(i);
            switch (type) {
                case Array:
                    jsonArray.put(i, toJSONArray(array.getArray(i)));
                    break;
                case Boolean:
                    jsonArray.put(i, array.getBoolean(i));
                    break;
                case Map:
                    jsonArray.put(i, MapUtil.toJSONObject(array.getMap(i)));
                    break;
                case Null:
                    jsonArray.put(i, null);
                    break;
                case Number:
                    jsonArray.put(i, array.getDouble(i));
                    break;
                case String:
                    jsonArray.put(i, array.getString(i));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * Replaces nested JSONObjects with HashMaps and nested JSONArrays with Object[], and keeps
     * every other element, such as a String or Integer, as org.json returned it.
     */
    public static Object[] toArray(JSONArray array) throws JSONException {
        Object[] arr = new Object[array.length()];
        for (int i = 0; i < array.length(); i++) {
            Object obj = array.get(i);
            if (obj instanceof JSONObject) {
                obj = MapUtil.toMap((JSONObject)obj);
            }
            if (obj instanceof JSONArray) {
                obj = ArrayUtil.toArray((JSONArray)obj);
            }
            arr[i] = obj;
        }
        return arr;
    }

    /**
     * Mirror of toJSONArray that produces Object[]; a bridge number 2 becomes Double 2.0 and a
     * bridge null stays null.
     */
    public static Object[] toArray(ReadableArray array) {
        Object[] arr = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            ReadableType type = array.getType(i);
            switch (type) {
                case Array:
                    arr[i] = toArray((array.getArray(i)));
                    break;
                case Boolean:
                    arr[i] = array.getBoolean(i);
                    break;
                case Map:
                    arr[i] = MapUtil.toMap(array.getMap(i));
                    break;
                case Null:
                    arr[i] = null;
                    break;
                case Number:
                    arr[i] = array.getDouble(i);
                    break;
                case String:
                    arr[i] = array.getString(i);
                    break;

            }
        }
        return  arr;
    }

    /**
     * Each element is tested against every type in turn, and since the types are disjoint at most
     * one push happens. Integer 3 is pushed as an int and Double 3.0 as a double. An element of
     * any other type, such as Long, pushes nothing, so later elements shift down one index.
     */
    public static WritableArray toWritableArray(Object[] array) {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < array.length; i++) {
            Object obj = array[i];

            if (obj == null) {
                writableArray.pushNull();
            }
            if (obj instanceof Boolean) {
                writableArray.pushBoolean((Boolean)obj);
            }
            if (obj instanceof Double) {
                writableArray.pushDouble(((Double) obj).doubleValue());
            }
            if (obj instanceof Integer) {
                writableArray.pushInt((Integer)obj);
            }
            if (obj instanceof String) {
                writableArray.pushString((String)obj);
            }
            if (obj instanceof Map) {
                writableArray.pushMap(MapUtil.toWritableMap((Map<String, Object>) obj));
            }
            // The null test is needed here because getClass is called, while the instanceof checks
            // above are already false for null.
            if (obj != null && obj.getClass().isArray()) {
                writableArray.pushArray(toWritableArray((Object[])obj));
            }
        }

        return writableArray;
    }
}
