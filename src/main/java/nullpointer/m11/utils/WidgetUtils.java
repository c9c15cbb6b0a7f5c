/*
 * Refreshes widget data by chaining three requests, each started from the success callback of the
 * one before. A successful session check fetches the balance. A non-zero balance fetches the
 * subscriptions, while a zero or unreadable balance records a failed widget update. Each parsed
 * subscription is saved through NetworkConfig, and the listener given at construction is asked to
 * refresh the widget.
 */
package nullpointer.m11.utils;

import android.content.Context;

import nullpointer.m11.network.API.Requests.CheckAuthData;
import nullpointer.m11.network.API.Requests.GetAbonements;
import nullpointer.m11.network.API.Requests.GetBalance;
import nullpointer.m11.network.API.Requests.IRequestListener;
import nullpointer.m11.network.API.Requests.RequestResult;
import nullpointer.m11.network.API.Requests.RequestType;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtils implements IRequestListener {
    private IRequestListener iRequestListener;
    private Context context;

    public WidgetUtils(IRequestListener iRequestListener, Context context){
        this.iRequestListener = iRequestListener;
        this.context = context;
    }

    /**
     * This only starts the chain. Results arrive later through onRequestCompletedSuccessful, with
     * this object passed as the listener.
     */
    public void execute(){
        CheckAuthData checkAuthData = new CheckAuthData(this);
        checkAuthData.execute();
    }

    @Override
    public void onRequestCompletedSuccessful(RequestResult requestResult) {
        switch (requestResult.getRequestType()){
            case CHECK_SESSION:
                GetBalance getBalance = new GetBalance(this);
                getBalance.execute();
                break;
            case GET_BALANCE:
                try {
                    // A balance of exactly 0.0 ends the chain here. So does a missing balance
                    // field, which makes getDouble throw.
                    if (requestResult.getResult().getDouble("balance") != 0.0){
                        GetAbonements getAbonements = new GetAbonements(this);
                        getAbonements.execute();
                    } else {
                        NetworkConfig.saveWidgetUpdateResult(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    NetworkConfig.saveWidgetUpdateResult(false);
                }


                break;
            case GET_ABONEMENTS:
                try {
                // A null or empty array ends the chain without saving a result or notifying the
                // listener.
                if (requestResult.getJsonArray() != null){
                    if (requestResult.getJsonArray().length() != 0){
                        for (int i = 0; i < requestResult.getJsonArray().length(); i++){
                            try {
                                JSONObject abonement = (JSONObject) requestResult.getJsonArray().get(i);
                                String overAllData = abonement.getString("abonement");
                                // The total count is the digits before the first comma. The
                                // direction is the text from two characters past the last comma,
                                // so "12 trips, zone, A - B" yields "12" and "A - B". A string
                                // with no comma makes substring throw.
                                String abonementOverall = overAllData.substring(0, overAllData.indexOf(','))
                                        .replaceAll("[^0-9]", "");
                                String direction = overAllData.substring(overAllData.lastIndexOf(',') + 2);
                                String expDate =  abonement.getString("end_date");
                                String transRemains =  abonement.getString("quantity");

                                Abonement currentAbonement =
                                        new Abonement(abonementOverall, direction, expDate,
                                                transRemains,  abonement.getString("status"));
                                // Each element overwrites the saved subscription, so the last
                                // element is the one left stored. The listener is told to refresh
                                // once per element.
                                NetworkConfig.saveCurrentAbonement(currentAbonement);
                                iRequestListener.onRequestCompletedSuccessful(
                                        new RequestResult(RequestType.REFRESH_WIDGET, context));
                            } catch (Exception e) {
                                e.printStackTrace();
                                iRequestListener.onRequestCompletedSuccessful(
                                        new RequestResult(RequestType.REFRESH_WIDGET, context));
                            }
                        }
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();

                    NetworkConfig.saveWidgetUpdateResult(false);
                }

                break;
        }
    }
}
