/*
 * All work happens in doInBackground: the card fields and order id become one JSON body, posted
 * without a session cookie, and the answer is parsed before makePayment sees it. An empty answer
 * and any exception, including one from parsing, both end in onCardError, so the screen has one
 * failure path.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;
import android.util.Log;

import nullpointer.m11.WebViewActivity;
import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.utils.CreditCardData;
import nullpointer.m11.utils.PaymentManager;

import org.json.JSONObject;

/**
 * Sends the card with the order to the payment service; its answer (acsUrl, paReq, termUrl)
 * goes to PaymentManager.makePayment, a refusal to WebViewActivity.onCardError
 */
public class SendPayment extends AsyncTask<Void, Void, Void> {
    private String orderID;
    private CreditCardData creditCardData;
    private WebViewActivity webViewActivity;

    public SendPayment(String orderID, CreditCardData creditCardData, WebViewActivity webViewActivity) {
        this.orderID = orderID;
        this.creditCardData = creditCardData;
        this.webViewActivity = webViewActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONObject card = new JSONObject();
            card.put("order_id", orderID);
            // Spaces added by the four-digit formatting are stripped: "4111 1111 1111 1111" is
            // sent as "4111111111111111".
            card.put("pan", creditCardData.getCardNumber().replace(" ", ""));
            card.put("holder", creditCardData.getHolderName());
            card.put("month", creditCardData.getMonth());
            card.put("year", creditCardData.getYear());
            card.put("cvv", creditCardData.getCVV());
            String result = NetworkHelper.doPostRequest(card, "api/v1/payments/card");
            // NetworkHelper returns an empty string for a refused or failed call rather than
            // throwing.
            if (result.isEmpty()) {
                webViewActivity.onCardError();
            } else {
                PaymentManager.getInstance(webViewActivity).makePayment(new JSONObject(result), orderID);
            }
        } catch (Exception e) {
            Log.w("DEBUG", e.toString());
            webViewActivity.onCardError();
        }
        return null;
    }
}
