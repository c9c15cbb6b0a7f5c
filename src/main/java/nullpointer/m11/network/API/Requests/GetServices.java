/*
 * Requests the account's services for the period id held by NetworkConfig and hands the parsed
 * object to the listener. Both the success and the failure callbacks run on the background thread.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONObject;

public class GetServices extends AsyncTask<Void, Void, Void> {
    private IRequestListener iRequestListener;

    public GetServices(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String result = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(),
                    "api/v1/account/services", "period_id=" + NetworkConfig.getPeriodID());
            JSONObject jsonObject = new JSONObject(result);
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_SERVICES, jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
            // Failure results carry no payload.
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_SERVICES));
        }
        return null;
    }
}
