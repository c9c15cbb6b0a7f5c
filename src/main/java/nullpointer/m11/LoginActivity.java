/*
 * Signs the user in. The button starts one AuthorizeRequest with the typed login and password,
 * hiding the form behind a progress view, and the request reports back to
 * onRequestCompletedSuccessful. On an AUTHORIZE result the device hash is made if absent, the
 * session is sent off to be saved, and the main screen replaces this one.
 */
package nullpointer.m11;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import nullpointer.m11.network.API.Requests.AuthorizeRequest;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.PutSessionToSave;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.API.Requests.RequestType;
import nullpointer.m11.network.config.NetworkConfig;

/**
 * Sign-in screen: login and password go to AuthorizeRequest, which reports back here
 */
public class LoginActivity extends AppCompatActivity implements IRequestListener {

    public AuthorizeRequest mAuthTask = null;
    public EditText mPasswordView;
    private EditText mLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any request can be built; its return value is not kept.
        NetworkConfig.getInstance(this);
        setContentView(R.layout.activity_login);

        mLoginView = (EditText) findViewById(R.id.login);
        mPasswordView = (EditText) findViewById(R.id.password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // While a task is held, further clicks do nothing, so one sign-in runs at a time.
        if (mAuthTask != null)
            return;
        showProgress(true);
        mAuthTask = new AuthorizeRequest(this, mLoginView.getText().toString(),
                mPasswordView.getText().toString(), this);
        mAuthTask.execute();
    }

    public void showProgress(boolean show) {
        findViewById(R.id.login_form).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        if (requestResult.getRequestType() == RequestType.AUTHORIZE) {
            // The device hash is made once and registered with each new session
            if (NetworkConfig.getUniqueHash().isEmpty())
                NetworkConfig.saveUniqueHash();
            // Started only after the hash check, so a first sign-in already has its hash when the
            // session goes out.
            new PutSessionToSave().execute();

            startActivity(new Intent(this, MainTabbedActivity.class));
            // Finishing removes the sign-in screen, so Back from the main screen does not return
            // here.
            finish();
        }
    }
}
