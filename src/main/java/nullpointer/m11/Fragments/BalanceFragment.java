/*
 * Shows the account balance and a merged list of the month's transits. The balance comes from
 * GetBalance, issued both in onCreateView and in onResume. The transits come from a chain of
 * requests that all report back to onRequestCompletedSuccessful: contracts give a contract id,
 * which starts periods, which starts services, whose names start the transit search. Each step
 * runs only after the previous one succeeds, and a failure at any step ends in
 * onTransitLoadingError. Expenses and incomes from the search are merged and sorted into the list
 * shared with the adapter, and the UI is then updated on the UI thread.
 */
package nullpointer.m11.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nullpointer.m11.MainTabbedActivity;
import nullpointer.m11.R;
import nullpointer.m11.WebViewActivity;
import nullpointer.m11.network.API.Requests.GetBalance;
import nullpointer.m11.network.API.Requests.GetContracts;
import nullpointer.m11.network.API.Requests.GetPeriods;
import nullpointer.m11.network.API.Requests.GetServices;
import nullpointer.m11.network.API.Requests.GetTransits;
import nullpointer.m11.network.API.Requests.GetTransponder;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.API.utils.Transits.Expense;
import nullpointer.m11.network.API.utils.Transits.Income;
import nullpointer.m11.network.API.utils.Transits.TransitListItem;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.TransitListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment implements IRequestListener {


    /**
     * Shared by reference with transitListAdapter; each transit result clears it and refills it.
     */
    private List<TransitListItem> transitListItems = new ArrayList<TransitListItem>();
    private TransitListAdapter transitListAdapter;
    /**
     * Set in onCreateView and written by the GET_BALANCE branch.
     */
    private TextView balanceValueTextView;

    public static BalanceFragment newInstance() {

        BalanceFragment balanceFragment = new BalanceFragment();
        Bundle args = new Bundle();
        balanceFragment.setArguments(args);
        return balanceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.balance_fragment, container, false);

        balanceValueTextView = (TextView) rootView.findViewById(R.id.balance_value_label_fragment);
        ListView listView = (ListView) rootView.findViewById(R.id.transit_list);

        transitListAdapter = new TransitListAdapter(getActivity().getApplicationContext(), transitListItems);
        listView.setAdapter(transitListAdapter);

        // Both requests start at once and run independently. The contracts answer is the first
        // link of the transit chain. Until the balance answer arrives, the label shows the saved
        // NetworkConfig balance set just before returning.
        GetBalance getBalance = new GetBalance(this);
        getBalance.execute();

        GetContracts getContracts = new GetContracts(this);
        getContracts.execute();

        TextView makePaymentButton = (TextView) rootView.findViewById(R.id.make_payment_button);
        makePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment screen opens only with a valid subscription; otherwise the subscribe
                // dialog is shown.
                if (NetworkConfig.isSubscriptionValid())
                    ((MainTabbedActivity) getActivity()).startActivityFromClass(WebViewActivity.class, false);
                else
                    ((MainTabbedActivity) getActivity()).showSubscribeDialog();
            }
        });

        ((TextView) rootView.findViewById(R.id.balance_value_label_fragment)).setText(NetworkConfig.getBalance());
        return rootView;
    }

    /**
     * Marshals to the UI thread and does nothing once the fragment is detached from its activity
     * or its view is gone.
     */
    private void updateTransitsUI(final boolean isTransitsEmpty) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (BalanceFragment.this.getView() == null)
                        return;
                    // When data exists, the adapter is notified and both progress views are hidden
                    // through the activity's view tree. When none exists, the progress text is
                    // kept visible with the no-transits message and only the spinner is hidden.
                    if (!isTransitsEmpty) {
                        transitListAdapter.notifyDataSetChanged();
                        activity.findViewById(R.id.transit_progress).setVisibility(View.GONE);
                        activity.findViewById(R.id.transit_progress_text).setVisibility(View.GONE);
                    } else {
                        ((TextView) BalanceFragment.this.getView().findViewById(R.id.transit_progress_text)).setText("Нет транзитов за месяц");
                        BalanceFragment.this.getView().findViewById(R.id.transit_progress).setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Puts the error text into the progress label and hides the spinner. If that fails, for
     * example because the view is gone, the exception is caught and a long toast is shown instead.
     * Nothing runs when the fragment has no activity.
     */
    private void onTransitLoadingError() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast;
                    try {
                        ((TextView) BalanceFragment.this.getView().findViewById(R.id.transit_progress_text)).setText("Ошибка при получении транзитов");
                        BalanceFragment.this.getView().findViewById(R.id.transit_progress).setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        toast = Toast.makeText(activity, "Ошибка при загрузке транзитов", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
            super.onResume();
        // Fetches the balance again every time the fragment resumes, such as on return from the
        // payment screen.
        GetBalance getBalance = new GetBalance(this);
        getBalance.execute();
    }


    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {

        switch (requestResult.getRequestType())
        {
            case GET_BALANCE:
                    // Falls back to the last saved balance when the response lacks a numeric
                    // "balance", as it does when the request fails.
                    Double balance = Double.valueOf(NetworkConfig.getBalance());
                    try {
                     balance = requestResult.getResult().getDouble("balance");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Double.toString formats the value directly, so a balance of 150 is shown as
                    // "150.0".
                    balanceValueTextView.setText(Double.toString(balance));
                break;

            case GET_CONTRACTS:
                // Without a contract "id", as when the request fails, the chain stops with the
                // transits error.
                String contract = null;
                try {
                   contract = (String ) requestResult.getResult().get("id");
                }
                catch (Exception e){
                    e.printStackTrace();
                    onTransitLoadingError();
                    break;
                }
                // The id is saved before the next step. GetPeriods receives the session and this
                // id. GetTransponder is built without a listener, so its result never reaches this
                // method.
                NetworkConfig.saveContractID(contract);

                GetPeriods getPeriods = new GetPeriods(NetworkConfig.getSessionBase64(),contract,this);
                getPeriods.execute();

                GetTransponder getTransponder = new GetTransponder();
                getTransponder.execute();

                break;

            case GET_PERIODS:
                // Only the presence of a result matters; the period data is not read here before
                // services are requested.
                if (requestResult.getResult() == null) {
                    onTransitLoadingError();
                    break;
                }
                GetServices getServices = new GetServices(this);
                getServices.execute();
                break;

            case GET_SERVICES:
                try
                    {
                        JSONObject jsonObject = requestResult.getResult();
                        // The service names are copied as strings, so ["a","b"] becomes a list of
                        // "a" and "b" for GetTransits.
                        JSONArray services = jsonObject.getJSONArray("services");
                        ArrayList<String> servicesList = new ArrayList<>();
                        for (int i = 0; i < services.length(); i++) {
                            servicesList.add(services.getString(i));
                        }
                        GetTransits getTransits = new GetTransits(this,servicesList);
                        getTransits.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onTransitLoadingError();
                    }

            break;

            case TRANSITS_SEARCH:
                try {

                    List<Expense> expenseList = new ArrayList<>();
                    List<Income> incomeList = new ArrayList<>();
                    int i;
                    // The first array holds expenses and the second holds incomes. Each price is
                    // read as an int and widened, so 150 becomes 150.0.
                    JSONArray jsonArrayExpenses = requestResult.getJsonArray();
                    for (i = 0; i < jsonArrayExpenses.length(); i++) {
                        String dateTime = ((JSONObject) jsonArrayExpenses.get(i)).getString("date");
                        Double price = (double) ((JSONObject) jsonArrayExpenses.get(i)).getInt("price");
                        String entrance = ((JSONObject) jsonArrayExpenses.get(i)).getString("entrance");
                        String exit = ((JSONObject) jsonArrayExpenses.get(i)).getString("exit");
                        expenseList.add(new Expense(dateTime, price, entrance, exit));
                    }

                    JSONArray jsonArrayIncome = requestResult.getSecondJsonArray();
                    for (i = 0; i < jsonArrayIncome.length(); i++) {
                        String dateTime = ((JSONObject) jsonArrayIncome.get(i)).getString("date");
                        Double price = (double) ((JSONObject) jsonArrayIncome.get(i)).getInt("price");
                        String type = ((JSONObject) jsonArrayIncome.get(i)).getString("type");
                        incomeList.add(new Income(dateTime, price, type));
                    }


                    // Each TRANSITS_SEARCH result replaces the list already shown.
                    transitListItems.clear();
                    transitListItems.addAll(TransitListItem.getSortedTransitItemsList(expenseList, incomeList));

                    // The empty state is chosen only when both arrays are empty; a single income
                    // alone still shows the list.
                    updateTransitsUI(jsonArrayExpenses.length() == 0 && jsonArrayIncome.length() == 0);

                    Log.w("DEBUG", expenseList.toString());

                } catch (Exception e) {
                    // A missing field or a null array aborts the whole result before the clear, so
                    // the previously shown items remain and the error text is shown.
                    e.printStackTrace();
                    onTransitLoadingError();
                }
            break;
            default:
            {
                // Request types with no case above are only logged.
                Log.w("DEBUG", "Unknown request type");
            }
        }
    }


}
