/*
 * Creates a balance top-up for the given sum against the stored contract, then passes the returned
 * order_id to PaymentManager to start the payment. doInBackground sends the PUT and reports
 * failures to the listener from the background thread. Success makes no listener call here.
 * onPostExecute and onCancelled only write log lines, and only while webViewActivity is non-null.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import nullpointer.m11.WebViewActivity;
import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.PaymentManager;

import org.json.JSONObject;

public class GetPaymentLink extends AsyncTask<Void, Void, Boolean> {

    private WebViewActivity webViewActivity;
    /**
     * Amount passed unchanged to NetworkHelper.doPutRequestForBalance.
     */
    private int sum;
    private IRequestListener iRequestListener;

    public GetPaymentLink(WebViewActivity webViewActivity, int sum, IRequestListener iRequestListener) {
        this.webViewActivity = webViewActivity;
        this.sum = sum;
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success;
        try {
            String result = NetworkHelper.doPutRequestForBalance(NetworkConfig.loadSessionBase64(), sum, NetworkConfig.loadContract());
            if (!result.isEmpty()) {
                JSONObject paymentObject = new JSONObject(result);
                String orderID = (String) paymentObject.get("order_id");
                PaymentManager.getInstance(webViewActivity).sendPayment(orderID);
                success = true;
            } else {
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PAYMENT_LINK));
                success = false;
            }
        } catch (Exception e) {
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PAYMENT_LINK));
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (webViewActivity != null) {
            if (success) {
                Log.w("DEBUG","Redirecting to payment page");
            } else {
                Log.w("DEBUG","Error while redirecting to payment page");
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (webViewActivity != null) {
            Log.w("DEBUG", "Canceled redirecting to payment page");
        }
    }

}
