/*
 * Checks MapUtil and ArrayUtil conversions between JSON, plain Java maps and arrays, and React
 * Native bridge maps and arrays, using one job posting that holds every JSON type. The tests pin
 * down what changes on the way: JSON null stays JSONObject.NULL in Java but is dropped from bridge
 * data, and every number read from the bridge is a double.
 */
package com.cyvaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvaro.Utils.ArrayUtil;
import com.cyvaro.Utils.MapUtil;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class BridgeDataTest {
    /**
     * Covers a string, an int, a double, a boolean, null, a nested object and an array mixing all
     * of these, including a nested array and object.
     */
    private static final String JOB = "{\"title\": \"Engineer\", \"openings\": 3, \"salary\": 2.5, \"remote\": true,"
            + " \"closed\": null, \"office\": {\"city\": \"Oslo\"}, \"tags\": [\"java\", 7, false, null, [1.5], {\"level\": 2}]}";

    @Test
    public void jsonBecomesJavaMapsAndArraysAndThenBridgeData() throws Exception {
        HashMap<String, Object> job = MapUtil.toMap(new JSONObject(JOB));
        // JSON null is kept as the JSONObject.NULL marker, not as Java null.
        assertEquals(JSONObject.NULL, job.get("closed"));
        assertEquals("Oslo", ((Map<?, ?>) job.get("office")).get("city"));
        // JSON arrays become Object[] rather than lists, nested ones included.
        Object[] tags = (Object[]) job.get("tags");
        assertEquals(JSONObject.NULL, tags[3]);
        assertArrayEquals(new Object[]{1.5}, (Object[]) tags[4]);
        assertEquals(2, ((Map<?, ?>) tags[5]).get("level"));

        WritableMap bridge = MapUtil.toWritableMap(job);

        assertEquals("Engineer", bridge.getString("title"));
        assertEquals(3.0, bridge.getDouble("openings"), 0);
        assertEquals(2.5, bridge.getDouble("salary"), 0);
        assertTrue(bridge.getBoolean("remote"));
        // A JSONObject.NULL value is left out of the bridge map, so the key is absent rather than
        // holding null.
        assertFalse(bridge.hasKey("closed"));
        assertEquals("Oslo", bridge.getMap("office").getString("city"));
        ReadableArray bridgeTags = bridge.getArray("tags");
        // Six JSON tags become five: the null at index 3 is dropped, shifting the nested array
        // from index 4 to 3 and the object from 5 to 4.
        assertEquals(5, bridgeTags.size());
        // The int 7 comes back as the double 7.0.
        assertEquals(7.0, bridgeTags.getDouble(1), 0);
        assertFalse(bridgeTags.getBoolean(2));
        assertEquals(1.5, bridgeTags.getArray(3).getDouble(0), 0);
        assertEquals(2.0, bridgeTags.getMap(4).getDouble("level"), 0);
    }

    @Test
    public void bridgeDataBecomesJsonAndJavaWithEveryNumberADouble() throws Exception {
        // Unlike JSONObject.NULL in the first test, a Java null in an array becomes a bridge Null
        // entry.
        WritableArray tags = ArrayUtil.toWritableArray(new Object[]{"java", 7, null, new Object[]{true}});
        assertEquals(ReadableType.Null, tags.getType(2));
        WritableMap office = MapUtil.toWritableMap(new HashMap<>(Map.of("city", "Oslo")));
        WritableMap job = MapUtil.toWritableMap(new HashMap<>(Map.of("openings", 3, "remote", true)));
        job.putNull("closed");
        job.putMap("office", office);
        job.putArray("tags", tags);

        JSONObject json = MapUtil.toJSONObject(job);
        // The int 3 put into the bridge map reads back from JSON as the double 3.0.
        assertEquals(3.0, json.get("openings"));
        // A bridge null is dropped from a JSON object, yet kept as null inside a JSON array, as
        // the tags check below shows.
        assertFalse(json.has("closed"));
        assertEquals("Oslo", json.getJSONObject("office").getString("city"));
        JSONArray jsonTags = json.getJSONArray("tags");
        assertEquals(7.0, jsonTags.get(1));
        assertTrue(jsonTags.isNull(2));
        assertTrue(jsonTags.getJSONArray(3).getBoolean(0));

        // The cast selects the ReadableMap overload of toMap rather than the JSONObject one.
        HashMap<String, Object> java = MapUtil.toMap((ReadableMap) job);
        assertEquals(3.0, java.get("openings"));
        // Converting to Java keeps the key, holding a plain null.
        assertTrue(java.containsKey("closed"));
        assertNull(java.get("closed"));
        assertEquals("Oslo", ((Map<?, ?>) java.get("office")).get("city"));
        Object[] javaTags = (Object[]) java.get("tags");
        assertEquals(7.0, javaTags[1]);
        assertNull(javaTags[2]);
        assertArrayEquals(new Object[]{true}, (Object[]) javaTags[3]);
    }
}
