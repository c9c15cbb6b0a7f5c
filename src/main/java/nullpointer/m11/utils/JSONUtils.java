package nullpointer.m11.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that read an asset file as text and turn a JSON object into DataStorage pairs.
 */
public class JSONUtils {

    /**
     * Whole asset file as a string, or null when it can't be read
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8.
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each key of the object with its string value, in the file's order
     */
    public static List<DataStorage> jsonToList(JSONObject jsonObject) throws JSONException {
        List<DataStorage> list = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key comes from the object itself, so getString finds it. Number and boolean
            // values come back as text.
            list.add(new DataStorage(key, jsonObject.getString(key)));
        }
        return list;
    }
}
