/*
 * Fetches the abonements list with the stored session and hands it to the listener as a JSONArray.
 * doInBackground parses the response into the abonementJsonArray field, and onPostExecute reads
 * that field on the UI thread.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAbonements extends AsyncTask<Void, Void, Boolean> {
    /**
     * Stays null when the server returns an empty string. doInBackground still returns true in
     * that case, so the listener can get a success result whose array is null.
     */
    private JSONArray abonementJsonArray;
    private IRequestListener iRequestListener;

    public GetAbonements(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String result = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(), "api/v1/abonements");
            if (!result.isEmpty()) {
                abonementJsonArray = new JSONArray(result);
                Log.w("DEBUG", abonementJsonArray.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean isSucceed) {
        if (isSucceed) {
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_ABONEMENTS, abonementJsonArray));
        } else {
            if (iRequestListener != null) {
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_ABONEMENTS));
            }
        }
    }

    @Override
    protected void onCancelled() {

    }
}
