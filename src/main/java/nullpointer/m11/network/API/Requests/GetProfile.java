/*
 * Fetches the account profile with the stored session and passes the parsed JSON object to the
 * listener from doInBackground, on the background thread.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONObject;

public class GetProfile extends AsyncTask<Void, Void, Void> {

    private IRequestListener iRequestListener;

    public GetProfile(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String result = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(),
                    "api/v1/account/profile");
            JSONObject jsonObject = new JSONObject(result);
            // The listener may be null, in which case the task only parses and logs the response.
            if (iRequestListener != null) {
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PROFILE, jsonObject));
            }
            Log.w("DEBUG", jsonObject.toString());
        } catch (Exception ex) {
            // Any exception, including an unparsable reply, is logged and reported as a result
            // with no payload.
            Log.w("DEBUG", ex.toString());
            if (iRequestListener != null) {
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PROFILE));
            }
        }
        return null;
    }
}
