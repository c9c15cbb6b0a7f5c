/*
 * Sends the stored session and the device's unique hash to NetworkHelper.putSession and only logs
 * the outcome. Nothing is returned or reported to callers.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PutSessionToSave extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "PUT_SESSION";

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("sessionId", NetworkConfig.loadSessionBase64());
            requestObject.put("deviceId", NetworkConfig.getUniqueHash());
        } catch (JSONException e) {
            Log.w(TAG, "Exeption while constructing request");
            e.printStackTrace();
            return null;
        }

        String result = NetworkHelper.putSession(requestObject);

        // Only an empty string is logged as failure. Every other reply, null included, is logged
        // as success.
        if (result != null && (result.isEmpty())) {
            Log.w(TAG, "Something goes wrong");
        } else {
            Log.w(TAG, "Seems to be good");
        }
        return null;
    }
}
