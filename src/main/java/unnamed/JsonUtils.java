/*
 * Converts between JSON text and objects with a default Gson built on each call; jsonToObject
 * returns null on malformed input and logs the message only when AppConfig.isDebug is set.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    public static <T> T jsonToObject(String jsonText, Class<T> responseClass) {
        T object = null;
        try {
            Gson gb = new GsonBuilder().create();
            object = gb.fromJson(jsonText, responseClass);
        } catch (Exception e) {
            e.printStackTrace();
            if (AppConfig.isDebug) {
                Log.d("TestA", "error:" + e.getMessage());
            }
        }
        return object;
    }

    public static String objectToJson(Object object) {
        Gson gb = new GsonBuilder().create();
        return gb.toJson(object);
    }
}
