/*
 * Adds a step that runs after the ACS answers. completeAuthorization posts MD and PaRes in the
 * background and then, on the UI thread, either reports a card error or shows the service's
 * message and closes the activity. setActivity must be called before a result arrives, since
 * onPostExecute uses that activity.
 */
package nullpointer.m11.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.Toast;

import nullpointer.m11.WebViewActivity;
import nullpointer.m11.network.API.utils.NetworkHelper;

import org.json.JSONObject;

/**
 * 3-D Secure view of the payment screen: hands the ACS's answer to the payment service
 */
public class D3SView extends eu.branebex.labs.android.d3s.D3SView {
    /**
     * Must be a WebViewActivity for the failure path, which casts it.
     */
    private Activity activity;

    public D3SView(Context context) {
        super(context);
    }

    public D3SView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends MD and PaRes to the payment service, which finishes the order; on success its
     * message shows and the payment screen closes
     */
    public void completeAuthorization(final String paRes, final String md) {
        // Parameters come as paRes then md, the reverse of the listener's
        // onAuthorizationCompleted(md, paRes).
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("MD", md);
                    answer.put("PaRes", paRes);
                    return NetworkHelper.doPostRequest(answer, "api/v1/payments/finish");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.isEmpty()) {
                    ((WebViewActivity) activity).onCardError();
                    return;
                }
                // Shown when the answer is not JSON or has no message field.
                String message = "Оплата прошла успешно";
                try {
                    message = new JSONObject(result).getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The toast uses the application context, so it can outlive the activity finished
                // next.
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }.execute();
    }
}
