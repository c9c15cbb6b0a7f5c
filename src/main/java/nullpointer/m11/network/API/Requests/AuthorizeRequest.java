/*
 * Logs a user in on a background thread by posting the login and password as JSON to the authorize
 * endpoint. The session string from the reply is stored in NetworkConfig. doInBackground does the
 * network work and returns whether a session was obtained. onPostExecute then runs on the UI
 * thread, records the outcome with Answers, and either saves the credentials and notifies the
 * listener or shows a password error. onPostExecute and onCancelled both clear the activity's
 * mAuthTask.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import nullpointer.m11.LoginActivity;
import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeRequest extends AsyncTask<Void, Void, Boolean> {

    private final String login;
    private final String password;
    private IRequestListener iRequestListener;
    /**
     * Held so the callbacks can reset mAuthTask and drive the progress and password views. When it
     * is null, onPostExecute and onCancelled do nothing, and that includes the listener call.
     */
    private LoginActivity loginActivity;

    public AuthorizeRequest(IRequestListener iRequestListener, String login, String password, LoginActivity loginActivity) {
        this.login = login;
        this.password = password;
        this.iRequestListener = iRequestListener;
        this.loginActivity = loginActivity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("login", login);
            requestObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        String result = NetworkHelper.doPostRequest(requestObject, "api/v1/account/authorize");

        // Only an empty response string fails at once. A null response goes on to the parsing
        // branch, where any exception, such as a missing or non-string session, makes the task
        // return false.
        if (result != null && (result.isEmpty())) {
            return false;
        } else {
            try {
                String sessionBase64 = (String) new JSONObject(result).get("session");
                NetworkConfig.updateSessionBase64(sessionBase64);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (loginActivity != null) {
            loginActivity.mAuthTask = null;
            if (success) {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putCustomAttribute("firstLogin", "true")
                        .putSuccess(true));
                // Credentials are saved only after the server has issued a session, so a rejected
                // password is not stored.
                NetworkConfig.saveUserData(new UserData(login, password));
                iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.AUTHORIZE));
            } else {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putCustomAttribute("firstLogin", "false")
                        .putSuccess(false));
                loginActivity.showProgress(false);
                loginActivity.mPasswordView.setError("Неверный пароль");
                loginActivity.mPasswordView.requestFocus();
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (loginActivity != null) {
            loginActivity.mAuthTask = null;
            loginActivity.showProgress(false);
        }
    }
}
