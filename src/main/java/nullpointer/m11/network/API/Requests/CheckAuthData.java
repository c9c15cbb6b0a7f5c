/*
 * Authorizes again with the login and password saved in NetworkConfig and refreshes the stored
 * session string, all inside doInBackground. Unlike AuthorizeRequest it has no UI callbacks. The
 * listener is called directly on the background thread, and the outcome is sent as a "result"
 * string in the JSON payload, not as the task's return value.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAuthData extends AsyncTask<Void, Void, Void> {
    IRequestListener iRequestListener;

    public CheckAuthData(IRequestListener iRequestListener) {
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject requestObject = new JSONObject();
        // Starts true and is cleared by an empty response or by any failure to read a string
        // "session" from the reply. A null response is handed to the parser and fails there.
        boolean sessionResult = true;
        JSONObject resultJSON = new JSONObject();
        try {
            UserData user = NetworkConfig.getUserData();
            requestObject.put("login", user.getLogin());
            requestObject.put("password", user.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = NetworkHelper.doPostRequest(requestObject, "api/v1/account/authorize");

        if (result != null && (result.isEmpty())) {
            sessionResult = false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String sessionBase64 = (String) jsonObject.get("session");
                NetworkConfig.updateSessionBase64(sessionBase64);
            } catch (Exception e) {
                e.printStackTrace();
                sessionResult = false;
            }
        }

        try {
            // Both outcomes use the same callback and request type. Listeners must read the
            // "result" field, "true" or "false", to tell them apart.
            if (sessionResult) {
                resultJSON.put("result", "true");
                if (iRequestListener != null){
                    iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.CHECK_SESSION, resultJSON));
                }
            } else {
                resultJSON.put("result", "false");
                if (iRequestListener != null){
                    iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.CHECK_SESSION, resultJSON));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
