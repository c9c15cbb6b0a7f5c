/*
 * Loads the user's abonements with a GetAbonements request, parses each JSON entry into an
 * Abonement and appends it to a list that the ListView adapter reads. The fragment is its own
 * request listener, so every load, whether from onCreateView or after a successful purchase, ends
 * in onRequestCompletedSuccessful. That method toggles the loading indicator, purchase button and
 * empty-list message. The purchase button opens AbonementPurchaseActivity only when the
 * subscription is valid, and a RESULT_OK return clears the list and starts the same request again.
 */
package nullpointer.m11.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import nullpointer.m11.AbonementPurchaseActivity;
import nullpointer.m11.MainTabbedActivity;
import nullpointer.m11.R;
import nullpointer.m11.network.API.Requests.GetAbonements;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.API.utils.AbonementListAdapter;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.Abonement;

import org.json.JSONObject;

public class AbonemetnsFragment extends Fragment implements IRequestListener {

    /**
     * The single list instance handed to the adapter; it is cleared before each load and only
     * appended to afterwards, so the adapter must be notified after every change.
     */
    private ArrayList<Abonement> abonementList = new ArrayList<>();
    private AbonementListAdapter abonementListAdapter;

    public static AbonemetnsFragment newInstance() {
        return new AbonemetnsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_abonemetns, container, false);

        // The request starts before the adapter is set; the result is only added to abonementList,
        // so the adapter sees it through the shared list reference. A rebuilt view loads it anew.
        abonementList.clear();
        GetAbonements getAbonements = new GetAbonements(this);
        getAbonements.execute();

        abonementListAdapter = new AbonementListAdapter(getContext(),abonementList);
        ((ListView)view.findViewById(R.id.abonements_list)).setAdapter(abonementListAdapter);

        view.findViewById(R.id.abonement_purchase_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a valid subscription the host's subscribe dialog is shown instead; the
                // cast assumes the fragment sits in MainTabbedActivity.
                if (!NetworkConfig.isSubscriptionValid()) {
                    ((MainTabbedActivity)getActivity()).showSubscribeDialog();
                    return;
                }

                Intent purchaseIntent = new Intent(getContext(),AbonementPurchaseActivity.class);
                // Request code 3 is not checked in onActivityResult, which reacts to any RESULT_OK
                // regardless of the request code.
                startActivityForResult(purchaseIntent,3);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            {
            // The old entries are cleared and the adapter notified before the reload, so they
            // vanish at once. The loading indicator is shown and the button and empty message are
            // hidden until the response handler sets them again.
            abonementList.clear();
            abonementListAdapter.notifyDataSetChanged();

            getView().findViewById(R.id.loading_abonements).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.abonement_purchase_button).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.no_abonements).setVisibility(View.INVISIBLE);
                GetAbonements getAbonements = new GetAbonements(this);
                getAbonements.execute();
            }
    }

    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        switch (requestResult.getRequestType())
            {
                case GET_ABONEMENTS:
                    try
                    {
                        // The whole branch sits in a try, so an exception such as a null getView()
                        // after the view is destroyed is printed and the response is dropped.
                        getView().findViewById(R.id.loading_abonements).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.abonement_purchase_button).setVisibility(View.VISIBLE);
                        // With a null array only the loading indicator and button change; the list
                        // and empty message stay as they were.
                        if (requestResult.getJsonArray() != null)
                            {
                                if (requestResult.getJsonArray().length() == 0) {
                                    getView().findViewById(R.id.no_abonements).setVisibility(View.VISIBLE);
                                }

                                for (int i = 0; i < requestResult.getJsonArray().length() ; i++) {
                                    try
                                        {
                                                JSONObject abonement = (JSONObject) requestResult.getJsonArray().get(i);

                                                String overAllData = abonement.getString("abonement");
                                                // The "abonement" text is split on commas: the
                                                // digits before the first comma become the overall
                                                // value, e.g. "Abonement 1500 rub, ..." gives
                                                // "1500". With no comma indexOf returns -1 and
                                                // substring throws, which the catch below turns into
                                                // the empty-list message unless another entry is
                                                // listed.
                                                String abonementOverall = overAllData.substring(0, overAllData.indexOf(','));
                                                // Every non-digit is stripped, so "Abonement 1500
                                                // rub" becomes "1500".
                                                abonementOverall = abonementOverall.replaceAll("[^0-9]","");

                                                // Takes the text after the last comma and skips two
                                                // characters, the comma and a following space, so
                                                // "..., Centre" gives "Centre".
                                                String direction = overAllData.substring(overAllData.lastIndexOf(',') + 2);
                                                String expDate = abonement.getString("end_date");
                                                String transRemains = abonement.getString("quantity");

                                                Abonement currentAbonement = new Abonement(abonementOverall, direction, expDate, transRemains, abonement.getString("status"));
                                                // Entries whose isActive() text lacks "Не" are
                                                // stored as the current abonement; when several
                                                // qualify, the last one parsed is kept.
                                                if (!currentAbonement.isActive().contains("Не")) {
                                                    NetworkConfig.saveCurrentAbonement(currentAbonement);
                                                }
                                                abonementList.add(currentAbonement);
                                        }
                                    catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            getView().findViewById(R.id.no_abonements).setVisibility(View.VISIBLE);
                                        }
                                }
                                // A bad entry is skipped while the rest still parse; the empty
                                // message shown for it is hidden again here once at least one
                                // entry made it into the list.
                                if (!abonementList.isEmpty())
                                    getView().findViewById(R.id.no_abonements).setVisibility(View.INVISIBLE);
                                abonementListAdapter.notifyDataSetChanged();

                            }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
    }
}
