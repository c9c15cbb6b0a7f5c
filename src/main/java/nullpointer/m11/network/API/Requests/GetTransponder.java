/*
 * Looks up the transponders for the contract id held by NetworkConfig and stores the pan_id of the
 * first one through NetworkConfig.savePanID. It has no listener and returns no result, so callers
 * see the outcome only by reading NetworkConfig later.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTransponder extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String result = NetworkHelper.doGetRequest(
                    NetworkConfig.loadSessionBase64(),
                    "api/v1/transponders",
                    "contract_id=" + NetworkConfig.getContractId());
            if (!result.isEmpty()) {
                JSONArray transponderJsonArray = new JSONArray(result);
                // Only the first transponder is used. An empty array makes getJSONObject(0) throw
                // JSONException, which is caught and leaves the stored pan id unchanged.
                JSONObject transponderJson = transponderJsonArray.getJSONObject(0);
                String panId = transponderJson.getString("pan_id");
                NetworkConfig.savePanID(panId);
                Log.w("Debug GET_TRANSPONDER", result);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
