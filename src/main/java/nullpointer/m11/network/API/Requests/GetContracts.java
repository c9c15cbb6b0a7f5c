/*
 * Loads the account's contracts, stores the id of the first one in NetworkConfig, and reports that
 * contract object to the listener. All the work, the listener calls included, runs in
 * doInBackground, so the callbacks happen on the background thread.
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

public class GetContracts extends AsyncTask<Void, Void, Boolean> {
    private IRequestListener iRequestListener;

    public GetContracts(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String result = NetworkHelper.doGetRequest(NetworkConfig.getSessionBase64(), "api/v1/account/contracts");
            if (!result.isEmpty()) {
                JSONArray contractJSONArray = new JSONArray(result);
                // Only the first contract is used. An empty array makes get(0) throw
                // JSONException, which leads to the failure callback below.
                JSONObject jsonObject = (JSONObject) contractJSONArray.get(0);
                Log.w("Debug", jsonObject.toString());
                String contract = (String) jsonObject.get("id");
                NetworkConfig.updateContract(contract);
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_CONTRACTS, jsonObject));
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on an empty response or a caught exception. The result has no payload.
        iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_CONTRACTS));
        return false;
    }
}
