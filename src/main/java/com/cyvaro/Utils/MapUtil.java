/*
 * Converts maps between the React Native bridge types, org.json JSONObject and HashMap, handing
 * nested arrays to ArrayUtil so structures are converted at every depth. Bridge numbers are always
 * read as double. toWritableMap turns a plain map back into a bridge map and empties the map it is
 * given while doing so.
 */
package com.cyvaro.Utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {
    /**
     * A bridge null is passed to JSONObject.put as null, which removes the key instead of storing
     * it. For example, {a: null, b: 1} yields a JSONObject holding only b, as Double 1.0.
     */
    public static JSONObject toJSONObject(ReadableMap map) throws JSONException {
        JSONObject obj = new JSONObject();
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case Array:
                    obj.put(key, ArrayUtil.toJSONArray(map.getArray(key)));
                    break;
                case Boolean:
                    obj.put(key, map.getBoolean(key));
                    break;
                case Map:
                    obj.put(key, toJSONObject(map.getMap(key)));
                    break;
                case Null:
                    obj.put(key, null);
                    break;
                case Number:
                    obj.put(key, map.getDouble(key));
                    break;
                case String:
                    obj.put(key, map.getString(key));
                    break;
            }
        }
        return obj;
    }

    /**
     * Turns nested JSONObjects into HashMaps and JSONArrays into Object[]; other values,
     * JSONObject.NULL included, are stored as org.json returned them.
     */
    public static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = obj.get(key);
            if (val instanceof JSONObject) {
                val = toMap((JSONObject)val);
            }

            if (val instanceof JSONArray) {
                val = ArrayUtil.toArray((JSONArray)val);
            }

            map.put(key, val);
        }
        return map;
    }

    /**
     * Mirror of toJSONObject that produces a HashMap, except that a bridge null is kept under its
     * key as null instead of being dropped.
     */
    public static HashMap<String, Object> toMap(ReadableMap obj) {
        HashMap<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = obj.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = obj.getType(key);
            switch (type) {
                case Array:
                    map.put(key, ArrayUtil.toArray(obj.getArray(key)));
                    break;
                case Boolean:
                    map.put(key, obj.getBoolean(key));
                    break;
                case Map:
                    map.put(key, toMap(obj.getMap(key)));
                    break;
                case Null:
                    map.put(key, null);
                    break;
                case Number:
                    map.put(key, obj.getDouble(key));
                    break;
                case String:
                    map.put(key, obj.getString(key));
                    break;
            }
        }
        return map;
    }

    /**
     * Chooses the put method by each value's runtime type and keeps Integer and Double apart. A
     * value of any other type, such as Long, leaves its key out of the result. Nested maps and
     * Object[] values are converted recursively.
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> pair = iter.next();
            Object obj = pair.getValue();
            if (obj == null) {
                writableMap.putNull(pair.getKey());
            } else if (obj instanceof Boolean) {
                writableMap.putBoolean(pair.getKey(), (Boolean)obj);
            } else if (obj instanceof Double) {
                writableMap.putDouble(pair.getKey(), (Double)obj);
            } else if (obj instanceof Integer) {
                writableMap.putInt(pair.getKey(), (Integer)obj);
            } else if (obj instanceof String) {
                writableMap.putString(pair.getKey(), (String)obj);
            } else if (obj instanceof Map) {
                writableMap.putMap(pair.getKey(), toWritableMap((Map<String, Object>) obj));
            } else if (obj.getClass() != null && obj.getClass().isArray()) {
                writableMap.putArray(pair.getKey(), ArrayUtil.toWritableArray((Object[])obj));
            }
            // Each entry is removed from the input once it is copied, so the caller's map is empty
            // afterward. Nested maps converted by the recursive call are emptied too, so pass a
            // copy if the data is still needed.
            iter.remove();
        }
        return writableMap;
    }
}
