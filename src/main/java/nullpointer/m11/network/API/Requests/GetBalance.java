/*
 * Reads the account balance with the stored session, caches it through NetworkConfig.updateBalance
 * and passes it to the listener. doInBackground returns the balance or null. onPostExecute, on the
 * UI thread, wraps it in a JSON object under "balance".
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import java.net.MalformedURLException;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBalance extends AsyncTask<Void, Void, Double> {

    private IRequestListener iRequestListener;

    public GetBalance(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Double doInBackground(Void... params) {
        Double balanceValue = null;
        try {
            String result = NetworkHelper.doGetRequest(NetworkConfig.loadSessionBase64(),
                    "api/v1/account/balance");
            if (!result.isEmpty()) {
                JSONObject balance = new JSONObject(result);
                // Concatenating with "" accepts the value whether the server sends a number or a
                // numeric string. For example, 150.5 becomes "150.5" and parses to 150.5. A
                // non-numeric value throws NumberFormatException and leaves the result null.
                balanceValue = Double.parseDouble("" + balance.get("balance"));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return balanceValue;
    }

    @Override
    protected void onPostExecute(Double balance) {
        // A null balance, from an empty reply or a caught exception, leaves the cached balance
        // unchanged.
        if (balance != null)
            NetworkConfig.updateBalance(balance);
        JSONObject result = new JSONObject();
        try {
            // A failed request leaves "balance" out of the result
            result.put("balance", balance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (iRequestListener != null) {
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_BALANCE, result));
        }
    }

    @Override
    protected void onCancelled() {

    }
}
