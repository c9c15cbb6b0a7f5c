/*
 * Buys an abonement described by the caller's JSON object through NetworkHelper.purchaseAbonement
 * and reports the outcome to the listener from the background thread. The helper's reply body and
 * an ErrorCode it writes into a side JSON object decide what the listener receives. The task's
 * Boolean result carries no information.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import nullpointer.m11.network.API.utils.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAbonement extends AsyncTask<Void, Void, Boolean> {
    private IRequestListener iRequestListener;
    private JSONObject jsonObject;

    public PurchaseAbonement(IRequestListener iRequestListener, JSONObject jsonObject) {
        this.iRequestListener = iRequestListener;
        this.jsonObject = jsonObject;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Passed in empty, and its ErrorCode is read afterwards. If the code is absent,
            // getString throws JSONException, which is caught, and no callback fires.
            JSONObject errorPurchaseObject = new JSONObject();
            String result = NetworkHelper.purchaseAbonement(jsonObject, errorPurchaseObject);
            if (result.isEmpty()) {
            } else {
                // ErrorCode "-1" produces a payload-free result, while "403" and "0" pass on the
                // parsed reply. Any other code sends nothing to the listener.
                if (errorPurchaseObject.getString("ErrorCode").equals("-1")) {
                    iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.PURCHASE_ABONEMENT));
                } else if (errorPurchaseObject.getString("ErrorCode").equals("403")) {
                    iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.PURCHASE_ABONEMENT, new JSONObject(result)));
                } else if (errorPurchaseObject.getString("ErrorCode").equals("0")) {
                    iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.PURCHASE_ABONEMENT, new JSONObject(result)));
                }
                Log.w("DEBUG", new JSONObject(result).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean isSucceed) {

    }

    @Override
    protected void onCancelled() {

    }
}
