/*
 * Lets the user buy a pack of trips (10, 20 or 30) for a chosen direction. Directions and prices
 * are read from the bundled options.json asset. Touching a count button or picking a spinner row
 * calls updatePrice, which finds the entry matching both name and count and stores its id and
 * price. The purchase click checks the agreement, the balance and the account fields, then builds
 * a JSON request and runs PurchaseAbonement. That request reports back through
 * onRequestCompletedSuccessful, and startRequest and endRequest swap the form for a progress
 * indicator around it.
 */
package nullpointer.m11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.PurchaseAbonement;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbonementPurchaseActivity extends AppCompatActivity implements View.OnTouchListener, IRequestListener {

    /**
     * onTouch treats only the buttons in this list as count choices. It keeps the touched one
     * pressed and releases the others.
     */
    List<Button> countsArray = new ArrayList<Button>();
    /**
     * This is the last count button released by touch. The spinner callbacks press it again so the
     * chosen count stays highlighted.
     */
    Button clickedButton;
    /**
     * The trip count parsed from the chosen button's label. A value of 0 means no count has been
     * chosen, and the purchase form check rejects the click.
     */
    int selectedCount;
    Button count_10;
    Button count_20;
    Button count_30;

    List<String> directionsList = new ArrayList<String>();
    /**
     * Holds every entry for all counts. updatePrice searches it by both name and quantity.
     */
    JSONArray directionsJsonArray;

    /**
     * abonementPrice and selectedDirectionID are set only by updatePrice, and only when an entry
     * matches. Until then the 0 and empty-string start values make the form check fail.
     */
    int abonementPrice;
    String selectedDirection;
    String selectedDirectionID;

    private MaterialDialog dialog;

    public AbonementPurchaseActivity() {

        this.selectedCount = 0;
        this.abonementPrice = 0;

        this.selectedDirection = "";
        this.selectedDirectionID = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abonement_purchase);

        // Must run before the spinner's selection is read below, because it fills directionsList
        // and sets the spinner adapter.
        loadDirections();

        this.count_10 = (Button) findViewById(R.id.abonement_count_10);
        this.count_20 = (Button) findViewById(R.id.abonement_count_20);
        this.count_30 = (Button) findViewById(R.id.abonement_count_30);

        this.countsArray.add(count_10);
        this.countsArray.add(count_20);
        this.countsArray.add(count_30);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView agreementTextView = (TextView) findViewById(R.id.abonement_agreement_text);
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox balanceAgreement = (CheckBox) findViewById(R.id.balance_agreement_checkbox);
        // Checked by default. Its state later decides the fairPrice value sent with the request.
        balanceAgreement.setChecked(true);

        for (Button abonementCountButton : this.countsArray)
            abonementCountButton.setOnTouchListener(this);


        Spinner spinner = (Spinner) findViewById(R.id.direction_dropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The adapter is built from directionsList, so the spinner position indexes it
                // directly.
                selectedDirection = directionsList.get(position);
                updatePrice();
                if (clickedButton != null)
                    clickedButton.setPressed(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                if (clickedButton != null)
                    clickedButton.setPressed(true);
            }

        });

        // Reads the initial selection without waiting for the listener. With no loaded directions,
        // this get throws.
        this.selectedDirection = this.directionsList.get(spinner.getSelectedItemPosition());


        findViewById(R.id.purchase_abonement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    boolean agreedWithRules = ((CheckBox) findViewById(R.id.abonement_agreement_checkbox)).isChecked();

                    if (!agreedWithRules) {

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Вы должны согласиться с условиями предоставления услуги", Toast.LENGTH_LONG);
                        toast.show();

                    } else {
                        // For example, a balance of "150.5" against a price of 200 opens the
                        // top-up dialog. Before a count is chosen the price is still 0, so this
                        // check passes and the form check below rejects the click instead.
                        if (Double.parseDouble(NetworkConfig.getBalance()) < abonementPrice) {

                            lowBalanceDialog();

                        } else {
                            boolean directionFieldIsFilled = !(selectedDirection.isEmpty() || selectedDirectionID.isEmpty());
                            boolean userInfoIsFull = !(NetworkConfig.getAccountId().isEmpty()
                                    || NetworkConfig.getContractId().isEmpty()
                                    || NetworkConfig.getPanID().isEmpty());

                            // All three must hold: a direction id matched by updatePrice,
                            // non-empty account, contract and pan ids, and a chosen count.
                            if (directionFieldIsFilled && userInfoIsFull && selectedCount != 0) {

                                JSONObject jsonRequest = new JSONObject();

                                String accountID = NetworkConfig.getAccountId();
                                String contractID = NetworkConfig.getContractId();
                                String panID = NetworkConfig.getPanID();

                                jsonRequest.put("account_id", accountID);
                                jsonRequest.put("contract_id", contractID);
                                jsonRequest.put("pan_id", panID);

                                // A checked balance box sends "0" and an unchecked one sends "1".
                                if (((CheckBox) (findViewById(R.id.balance_agreement_checkbox))).isChecked())
                                    jsonRequest.put("fairPrice", "0");
                                else
                                    jsonRequest.put("fairPrice", "1");

                                jsonRequest.put("quantity", selectedCount);
                                jsonRequest.put("direction", selectedDirectionID);
                                jsonRequest.put("agreement", "1");

                                // Logs an add-to-cart analytics event in roubles, using the price
                                // and direction name found for this request.
                                Answers.getInstance().logAddToCart(new AddToCartEvent()
                                        .putItemPrice(BigDecimal.valueOf(abonementPrice))
                                        .putCurrency(Currency.getInstance("RUB"))
                                        .putItemName("Abonement_purchase")
                                        .putItemType("abonement_purchase")
                                        .putItemId(selectedDirection));

                                // Hides the form before the request starts, so the purchase button
                                // cannot be tapped again while the request runs.
                                startRequest();

                                PurchaseAbonement purchase = new PurchaseAbonement(AbonementPurchaseActivity.this, jsonRequest);
                                purchase.execute();

                            } else {

                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "Неправильно заполнена форма", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }

                    }
                }
                catch (Exception ex) {
                    throw new NullPointerException();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Going up counts as a cancelled purchase for the activity that started this one.
                setResult(Activity.RESULT_CANCELED);
                finish();
                handled = true;
                break;
        }

        // Any other menu item falls through to the default handling.
        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        boolean doHandle = false;

        // A press is not consumed, so the button shows its normal pressed feedback. The release is
        // consumed, so the view's own release handling, which would clear the pressed state, does
        // not run.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            doHandle = false;
        else if (event.getAction() == MotionEvent.ACTION_UP) {

            doHandle = true;
            clickedButton = (Button) view;
            // A touch listener on a view outside the list would land here. In that case the event
            // is not consumed and nothing is chosen.
            if (!countsArray.contains(clickedButton)) {
                doHandle = false;
            } else {
                clickedButton.setPressed(true);
                // The button label is the count; for example, "20" gives selectedCount 20. A label
                // that is not a number throws NumberFormatException.
                this.selectedCount = Integer.parseInt(clickedButton.getText().toString());
                updatePrice();
            }
        }

        if (doHandle) {
            handled = true;

            // Releases the other count buttons so only the chosen one stays highlighted.
            for (Button abonementCountButton : this.countsArray)
                if (abonementCountButton != clickedButton)
                    abonementCountButton.setPressed(false);
        }

        return handled;
    }

    private void loadDirections() {

        try {

            // If reading or parsing fails, the empty catch below keeps whatever names were added
            // before the failure.
            JSONObject obj = new JSONObject(JSONUtils.loadJSONFromAsset(this, "options.json"));

            this.directionsJsonArray = obj.getJSONArray("directions");

            for (int i = 0; i < this.directionsJsonArray.length(); i++) {

                JSONObject jsonObject = this.directionsJsonArray.getJSONObject(i);

                // Only entries with quantity 10 supply names, so the spinner gets one row per such
                // entry. Prices for 20 and 30 are looked up later by the same name.
                if (jsonObject.getInt("quantity") == 10)
                    directionsList.add(jsonObject.getString("name"));
            }

            Spinner directionsSpinner = (Spinner) findViewById(R.id.direction_dropdown);

            ArrayAdapter<String> directionsAdapter = new ArrayAdapter<String>(this,
                    R.layout.direction_spinner_item, directionsList);

            directionsSpinner.setAdapter(directionsAdapter);


        }
        catch (Exception ex) {
        }
    }

    private void updatePrice() {

        // Scans every entry. When none matches the current name and count, the id, the price and
        // the shown texts keep their previous values.
        for (int i = 0; i < this.directionsJsonArray.length(); i++) {
            try {
                JSONObject jsonObject = this.directionsJsonArray.getJSONObject(i);

                if (jsonObject.getString("name").equals(selectedDirection) &&
                        jsonObject.getInt("quantity") == selectedCount) {

                    this.selectedDirectionID = jsonObject.getString("id");
                    this.abonementPrice = jsonObject.getInt("price");

                    TextView costTextView = (TextView) findViewById(R.id.purchase_abonement_price);
                    costTextView.setText(jsonObject.getInt("price") + " Р");
                    TextView singleTransitCostTextView = (TextView) findViewById(R.id.transit_cost_abonement_single);
                    // This uses integer division. For example, a price of 1000 for 30 trips shows
                    // 33 per trip, and a price of 500 for 10 trips shows 50.
                    singleTransitCostTextView.setText((jsonObject.getInt("price") / selectedCount)  + " Р");
                }
            }
            catch (Exception e){
                throw new NullPointerException();
            }
        }
    }

    private void lowBalanceDialog() {
        // The positive button only dismisses. The negative button dismisses and opens
        // WebViewActivity to top up the balance.
        this.dialog = new MaterialDialog(this)
                .setTitle("Низкий баланс. Пополнить?")
                .setPositiveButton("Отмена", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Ок", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        startActivity(intent);
                    }
                });

        dialog.show();
    }

    private void startRequest() {
        // Posted to the UI thread so this can be called from any thread. endRequest works the same
        // way in reverse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.abonement_scrollView).setVisibility(View.INVISIBLE);
                findViewById(R.id.purchase_abonement_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.transit_cost_abonement_single_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.abonement_progress).setVisibility(View.VISIBLE);
            }
        });
    }

    private void endRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.abonement_scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.purchase_abonement_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.transit_cost_abonement_single_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.abonement_progress).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRequestCompletedSuccessful(final RequestResult requestResult) {
        // The form is restored first, whatever the outcome.
        endRequest();

        // A null result means there is no response body to read, so a generic error toast is
        // shown.
        if (requestResult.getResult() == null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Ошибка при выполнении запроса", Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        else {

            try {
                runOnUiThread(new Runnable() {
                    public void run() {

                        Toast toast = null;
                        try {
                            // If "message" is missing, getString throws. Then no toast appears and
                            // the activity stays open.
                            toast = Toast.makeText(getApplicationContext(), requestResult.getResult().getString("message"), Toast.LENGTH_LONG);

                            // A response without an "error" key counts as success. The activity
                            // returns RESULT_OK and closes, while the toast still shows the
                            // server's message.
                            if (!requestResult.getResult().has("error")) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (toast != null)
                            toast.show();
                    }
                });
            }
            catch (Exception e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "Ошибка при выполнении запроса", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

                e.printStackTrace();
            }
        }
    }

}
