/*
 * Drives a card payment for an activity that hosts a web view. sendPayment starts a SendPayment
 * request for an order, using the activity's current card data. makePayment takes the 3-D Secure
 * session data and renders a page in the activity's web view that posts it to the access control
 * server. getInstance builds a fresh manager on every call and stores it in the static field, so
 * the stored manager is tied to the activity passed last.
 */
package nullpointer.m11.utils;

import android.util.Log;
import android.view.View;

import nullpointer.m11.R;
import nullpointer.m11.WebViewActivity;
import nullpointer.m11.network.API.Requests.SendPayment;

import org.json.JSONObject;

public class PaymentManager {
    private static PaymentManager paymentManager = null;
    private WebViewActivity webViewActivity;

    private PaymentManager(WebViewActivity webViewActivity){
        this.webViewActivity = webViewActivity;
    }
    public static PaymentManager getInstance(WebViewActivity webViewActivity){
        paymentManager = new PaymentManager(webViewActivity);
        return paymentManager;
    }

    /**
     * sessionData must hold acsUrl, paReq and termUrl. If any is missing, getString throws and the
     * catch calls onCardError instead of loading the page. The order ID is sent as the MD field.
     */
    public void makePayment(JSONObject sessionData, String orderID) {
        try {
            String acsUrl = sessionData.getString("acsUrl");
            String paReq = sessionData.getString("paReq");
            String termUrl = sessionData.getString("termUrl");

            // Auto-submitting form that posts the 3-D Secure data to the ACS
            final String html = "<!DOCTYPE html>" +
                    "<html lang=\"en\"><head><meta charset=\"UTF-8\"><title>Title</title>" +
                    "</head><body> <br><br><br><br><br>" +
                    "Redirecting..." +
                    "<form id=\"acs\" method=\"POST\" action=\"" +
                    acsUrl + "\"><input type=\"hidden\" id=\"MD\" name=\"MD\" value=\"" + orderID +
                    "\"/><input type=\"hidden\" id=\"PaReq\" name=\"PaReq\" value=\"" + paReq +
                    "\"/><input type=\"hidden\" id=\"TermUrl\" name=\"TermUrl\" value=\"" + termUrl +
                    "\"/></form>" +
                    "<script type=\"text/javascript\"> document.getElementById(\"acs\").submit()</script>" +
                    "</body></html>";

            Log.w("DEBUG", html);
            // Views may only be changed on the UI thread, so the swap from progress indicator to
            // web view and the page load are posted there.
            webViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewActivity.findViewById(R.id.webView).setVisibility(View.VISIBLE);
                    webViewActivity.findViewById(R.id.card_progress).setVisibility(View.GONE);
                    webViewActivity.getWebView().loadData(html, "text/html; charset=utf-8", "UTF-8");

                }
            });
        } catch (Exception e){
            webViewActivity.onCardError();
            e.printStackTrace();
        }
    }

    public void sendPayment(String orderID) {
        SendPayment sendPayment = new SendPayment
                (orderID, webViewActivity.getCurrentCreditCardData(), webViewActivity);
        sendPayment.execute();
    }

}
