/*
 * Converts between org.json arrays and Java float or int arrays, element by element and in order.
 */
package util;

import org.json.JSONArray;

/**
 * Number arrays to and from JSON arrays.
 */
public class JsonUtils {

    public static float[] toFloatArray(JSONArray array) {
        float[] result = new float[array.length()];
        // getFloat throws a JSONException for an element it cannot read as a number, so the whole
        // conversion fails.
        for (int i = 0; i < result.length; i++)
            result[i] = array.getFloat(i);
        return result;
    }

    public static int[] toIntArray(JSONArray array) {
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++)
            result[i] = array.getInt(i);
        return result;
    }

    public static JSONArray toJson(int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values)
            array.put(value);
        return array;
    }
}
