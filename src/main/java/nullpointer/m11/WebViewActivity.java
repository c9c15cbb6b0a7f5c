/*
 * Runs a card payment screen. It fills the card form from stored card data, lets the user pick an
 * expiry month and year in a dialog, and on the send button stores the form and requests a payment
 * link for the entered sum. While that request runs, the form is hidden and a progress indicator
 * is shown; onCardError brings the form back. The embedded D3SView reports authorization through
 * this activity, and the back key first walks the view's history. The month, year and
 * cardNumberLoaded fields carry state between onResume, onDateSet and saveCardData.
 */
package nullpointer.m11;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;

import eu.branebex.labs.android.d3s.D3SSViewAuthorizationListener;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

import nullpointer.m11.network.API.Requests.CheckAuthData;
import nullpointer.m11.network.API.Requests.GetPaymentLink;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.CreditCardData;
import nullpointer.m11.utils.FourDigitCardFormatWatcher;
import nullpointer.m11.widgets.D3SView;
import nullpointer.m11.widgets.SimpleDatePickerDialog;
import nullpointer.m11.widgets.SimpleDatePickerDialogFragment;

public class WebViewActivity extends AppCompatActivity implements SimpleDatePickerDialog.OnDateSetListener, View.OnClickListener, IRequestListener, D3SSViewAuthorizationListener {

    private D3SView mWebView;
    /**
     * Holds this activity so the anonymous click listener in onCreate can pass it on, since "this"
     * there would be the listener.
     */
    private WebViewActivity mWebViewActivity;
    /**
     * Set only by saveCardData and returned by getCurrentCreditCardData, so it stays null until
     * the send button has been pressed once.
     */
    private CreditCardData mCreditData;

    /**
     * One-based month, either loaded from stored data in onResume or set by onDateSet after its +1
     * shift; saveCardData copies it into CreditCardData.
     */
    private int month;
    private int year;
    /**
     * Full stored card number, kept while the number field shows only the masked form, so
     * saveCardData can put the real number back.
     */
    private String cardNumberLoaded = "";

    @Override
    public void onBackPressed() {
        // Back goes through the D3SView history first and leaves the activity only when no earlier
        // page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CreditCardData creditCardData = NetworkConfig.getCreditCardData();
        // Fills the form only when the stored number, holder, month and year are all non-empty or
        // non-zero; otherwise the fields keep whatever they already show.
        if (!(creditCardData.getCardNumber().isEmpty()) && !(creditCardData.getHolderName().isEmpty())
                && !(creditCardData.getHolderName().isEmpty())
                && !(creditCardData.getMonth() == 0) && !(creditCardData.getYear() == 0)) {
            try {
                cardNumberLoaded = creditCardData.getCardNumber();
                // Shows only the last four characters, e.g. "1234567812345678" becomes "**** ****
                // **** 5678".
                String cardNumberMasked = "**** **** **** " + cardNumberLoaded
                        .substring(cardNumberLoaded.length() - 4);
                ((EditText) findViewById(R.id.credit_card_number)).setText(cardNumberMasked);
                ((EditText) findViewById(R.id.credit_card_holder_name)).setText(creditCardData.getHolderName());
                ((TextView) findViewById(R.id.month_year_credit_card)).setText(creditCardData.getCardExpDate());
                month = creditCardData.getMonth();
                year = creditCardData.getYear();
            } catch (Exception e) {
                // A stored number shorter than four characters makes substring throw; the form and
                // cardNumberLoaded are then cleared and month and year get fixed fallback values.
                cardNumberLoaded = "";
                ((EditText) findViewById(R.id.credit_card_number)).setText("");
                ((EditText) findViewById(R.id.credit_card_holder_name)).setText("");
                ((TextView) findViewById(R.id.month_year_credit_card)).setText("");
                month = 10;
                year = 2020;
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled, and it closes the activity; any other item
        // returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                WebViewActivity.this.finish();
                result = true;
                break;
        }

        return result;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // When WidgetReceiver starts this activity it sets this extra, and a CheckAuthData request
        // with a null listener is started before the layout is built.
        if (getIntent().getBooleanExtra("fromWidget", false)) {
            Fabric.with(this, new Crashlytics());
            Log.w("WEBVIEW", "Started from widget, getting new session");
            CheckAuthData checkAuthData = new CheckAuthData(null);
            checkAuthData.execute();

        }

        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mWebViewActivity = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button sendPaymentButton = (Button) findViewById(R.id.send_sum_button);
        EditText cardNumberEditText = (EditText) findViewById(R.id.credit_card_number);

        TextView cardDate = (TextView) findViewById(R.id.month_year_credit_card);
        cardDate.setOnClickListener(this);
        cardNumberEditText.addTextChangedListener(new FourDigitCardFormatWatcher());

        sendPaymentButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Card data is saved before the sum is checked, so it is stored even when the sum
                // is rejected.
                saveCardData();
                String sum = ((EditText) findViewById(R.id.enter_sum)).getText().toString();
                int paySum = 0;
                try {
                    // Empty, non-numeric or out-of-range text throws NumberFormatException, which
                    // turns into 0 and so into the rejection branch.
                    paySum = Integer.parseInt(sum);
                } catch (Exception e) {
                    paySum = 0;
                    e.printStackTrace();
                }
                // Sums below 100 are rejected with a centred toast: "99" is refused and "100" goes
                // through.
                if (paySum >= 100) {
                    findViewById(R.id.enter_sum_label).setVisibility(View.INVISIBLE);
                    findViewById(R.id.send_sum_button).setVisibility(View.INVISIBLE);
                    findViewById(R.id.credit_card).setVisibility(View.INVISIBLE);
                    findViewById(R.id.enter_sum).setVisibility(View.INVISIBLE);
                    findViewById(R.id.card_progress).setVisibility(View.VISIBLE);
                    // The success analytics event with the amount in RUB is logged before the
                    // request is even sent.
                    Answers.getInstance().logAddToCart(new AddToCartEvent()
                            .putItemPrice(BigDecimal.valueOf(paySum))
                            .putCurrency(Currency.getInstance("RUB"))
                            .putItemName("Card purchase")
                            .putItemType("card_operation")
                            .putCustomAttribute("isSuccess", "true")
                            .putItemId("card_pay"));

                    // If building or starting the request throws, only a log line is written and
                    // the form stays hidden behind the progress indicator.
                    try {
                        GetPaymentLink getPaymentLink = new GetPaymentLink(mWebViewActivity, paySum, mWebViewActivity);
                        getPaymentLink.execute();
                    } catch (Exception e) {
                        Log.w("DEBUG", "WRONG SUM");
                    }
                } else {
                    Toast errorToast = Toast.makeText(getApplicationContext(),
                            "Сумма к оплате должна быть больше 100 рублей", Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                }


            }
        });

        mWebView = (D3SView) findViewById(R.id.webView);
        // The activity is both the view's owner and its authorization listener, so
        // onAuthorizationCompleted is called back here.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setActivity(this);
        mWebView.setAuthorizationListener(this);
    }

    public D3SView getWebView() {
        return mWebView;
    }

    private void saveCardData() {
        String cardNumber = ((EditText) findViewById(R.id.credit_card_number)).getText().toString();
        // An asterisk means the field still holds the masked text from onResume, so the stored
        // full number is used; typed text with no asterisk is used as it stands.
        if (cardNumber.contains("*")) {
            cardNumber = cardNumberLoaded;
        }

        String cardHolderName = ((EditText) findViewById(R.id.credit_card_holder_name)).getText().toString();

        // The expiry text is taken as shown in the label: either the stored text or the "M/YYYY"
        // text written by onDateSet.
        String cardExpDate = getValidCardExpDate();
        mCreditData = new CreditCardData(cardNumber, cardHolderName, cardExpDate, month, year);
        // The CVV is set on the object before saving, so NetworkConfig receives it with the other
        // card fields.
        mCreditData.setCVV(((EditText) findViewById(R.id.CVV_credit_card)).getText().toString());
        NetworkConfig.saveCreditCardData(mCreditData);
    }

    private String getValidCardExpDate() {
        return ((TextView) findViewById(R.id.month_year_credit_card)).getText().toString();
    }

    private void displaySimpleDatePickerDialogFragment() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // The dialog opens on the current year and the zero-based Calendar month.
        SimpleDatePickerDialogFragment datePickerDialogFragment = SimpleDatePickerDialogFragment.getInstance(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        datePickerDialogFragment.setOnDateSetListener(this);
        datePickerDialogFragment.show(getSupportFragmentManager(), null);
    }

    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.month_year_credit_card:
                displaySimpleDatePickerDialogFragment();
                break;
            default:
                break;
        }
    }


    public void onDateSet(int year, int month) {
        // Shifts the zero-based month (as supplied from Calendar.MONTH) to one-based: 2 becomes 3,
        // and the label reads "3/" followed by the year.
        month += 1;
        ((TextView) findViewById(R.id.month_year_credit_card)).setText(month + "/" + year);

        this.month = month;
        this.year = year;

        Log.w("DEBUG", year + " " + month);
    }

    @Override
    public void onAuthorizationStarted(eu.branebex.labs.android.d3s.D3SView view) {
    }

    @Override
    public void onAuthorizationWebPageLoadingProgressChanged(int progress) {
    }

    @Override
    public void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onAuthorizationCompleted(String md, String paRes) {
        // The arguments are passed in swapped order: paRes first, then md.
        mWebView.completeAuthorization(paRes, md);
    }

    public CreditCardData getCurrentCreditCardData() {
        return mCreditData;
    }


    /**
     * Logs a failure event without a price, then restores the form on the UI thread, because this
     * can be reached from a request callback.
     */
    public void onCardError() {
        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putCurrency(Currency.getInstance("RUB"))
                .putItemName("Card purchase")
                .putItemType("card_operation")
                .putCustomAttribute("isSuccess", "false")
                .putItemId("card_pay"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.enter_sum_label).setVisibility(View.VISIBLE);
                findViewById(R.id.send_sum_button).setVisibility(View.VISIBLE);
                findViewById(R.id.enter_sum).setVisibility(View.VISIBLE);
                findViewById(R.id.credit_card).setVisibility(View.VISIBLE);
                // The web view is hidden, and the progress indicator is set to GONE so that it
                // also gives up its layout space.
                findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                findViewById(R.id.card_progress).setVisibility(View.GONE);

                Toast errorToast = Toast.makeText(getApplicationContext(),
                        "Ошибка при обработке карты, проверьте правильность введенных данных", Toast.LENGTH_LONG);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
            }
        });
    }

    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        // Only GET_PAYMENT_LINK is handled, and it goes to onCardError to restore the entry form;
        // any other type is only logged.
        switch (requestResult.getRequestType()) {
            case GET_PAYMENT_LINK:
                onCardError();
                break;

            default:
                Log.w("DEBUG", "Unknown request type");
        }
    }
}
