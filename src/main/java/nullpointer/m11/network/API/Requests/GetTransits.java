/*
 * Loads two transit lists for the current period: charges filtered by the given services from
 * transits/search, and credits from transits/debit. The two GET requests run one after the other
 * in doInBackground. Both arrays reach the listener together in one TRANSITS_SEARCH result.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONArray;

public class GetTransits extends AsyncTask<Void, Void, Void> {

    private IRequestListener iRequestListener;
    private ArrayList<String> services;

    public GetTransits(IRequestListener iRequestListener, ArrayList<String> services) {
        this.iRequestListener = iRequestListener;
        this.services = services;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONArray jsonArrayExpenses = new JSONArray();
            JSONArray jsonArrayIncome = new JSONArray();
            String servicesString = "";
            // Builds a comma-separated, URL-encoded list. For example, ["a b", "c"] gives
            // "a+b,c,", and the next line cuts the trailing comma to give "a+b,c".
            for (String service : services) {
                servicesString += URLEncoder.encode(service) + ",";
            }
            // With an empty services list the string is empty and substring(0, -1) throws, so the
            // task reports a failure result with no payload.
            servicesString = servicesString.substring(0, servicesString.length() - 1);
            String resultExpenses = NetworkHelper.doGetRequest(
                    NetworkConfig.loadSessionBase64(),
                    "api/v1/transits/search",
                    "period_id=" + NetworkConfig.getPeriodID() + "&services=" + servicesString);
            if (!resultExpenses.isEmpty()) {
                jsonArrayExpenses = new JSONArray(resultExpenses);
            }

            String resultIncome = NetworkHelper.doGetRequest(
                    NetworkConfig.loadSessionBase64(),
                    "api/v1/transits/debit",
                    "period_id=" + NetworkConfig.getPeriodID());
            // An empty reply leaves the matching array empty rather than null.
            if (!resultIncome.isEmpty()) {
                jsonArrayIncome = new JSONArray(resultIncome);
            }

            iRequestListener.onRequestCompletedSuccessful(
                    new RequestResult(RequestType.TRANSITS_SEARCH, jsonArrayExpenses, jsonArrayIncome));
        } catch (Exception e) {
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.TRANSITS_SEARCH));
            e.printStackTrace();
        }
        return null;
    }
}
