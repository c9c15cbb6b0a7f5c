/*
 * Asks for the billing period of the given contract, stores its period_id through
 * NetworkConfig.savePeriodID, and passes the whole response object to the listener. GetServices
 * and GetTransits send NetworkConfig.getPeriodID() as their period_id.
 */
package nullpointer.m11.network.API.Requests;

import android.os.AsyncTask;

import nullpointer.m11.network.API.utils.NetworkHelper;
import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONObject;

public class GetPeriods extends AsyncTask<Void, Void, Void> {
    private String session;
    private String contract;
    private IRequestListener iRequestListener;
    /**
     * Session and contract come from the caller, not from NetworkConfig, so they must be known
     * before the task runs.
     */
    public GetPeriods(String session, String contract, IRequestListener iRequestListener) {
        this.session = session;
        this.contract = contract;
        this.iRequestListener = iRequestListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String response = NetworkHelper.doGetRequest(session, "api/v1/account/periods",
                    "contract_id=" + contract);
            JSONObject jsonObject = new JSONObject(response);
            String periodID = jsonObject.getString("period_id");
            NetworkConfig.savePeriodID(periodID);
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PERIODS, jsonObject));
        } catch (Exception ex) {
            ex.printStackTrace();
            iRequestListener.onRequestCompletedSuccessful(new RequestResult(RequestType.GET_PERIODS));
        }
        return null;
    }
}
