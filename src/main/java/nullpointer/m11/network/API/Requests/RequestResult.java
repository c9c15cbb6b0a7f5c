/*
 * Carrier passed to every listener callback: a RequestType plus the payload chosen by the
 * constructor, with fields set only in the constructors. Getters return null for any field the
 * constructor left unset. The tasks signal failure with the type-only constructor, so listeners
 * recognise errors by a null payload.
 */
package nullpointer.m11.network.API.Requests;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestResult {
    private RequestType requestType;
    private JSONArray jsonArray = null;
    private JSONArray secondJsonArray = null;
    private JSONObject result = null;
    private Context context = null;

    public RequestResult(RequestType requestType) {
        this.requestType = requestType;
    }

    public RequestResult(RequestType requestType, Context context) {
        this.requestType = requestType;
        this.context = context;
    }

    public RequestResult(RequestType requestType, JSONArray jsonArray) {
        this.requestType = requestType;
        this.jsonArray = jsonArray;
        result = null;
    }

    /**
     * Used by GetTransits: the first array holds charges and the second holds credits.
     */
    public RequestResult(RequestType requestType, JSONArray jsonArray, JSONArray secondJsonArray) {
        this.requestType = requestType;
        this.jsonArray = jsonArray;
        this.secondJsonArray = secondJsonArray;
        this.result = null;
    }

    public RequestResult(RequestType requestType, JSONObject jsonObject) {
        this.requestType = requestType;
        result = jsonObject;
        jsonArray = null;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public JSONObject getResult() {
        return result;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public JSONArray getSecondJsonArray() {
        return secondJsonArray;
    }

    public Context getContext() {
        return context;
    }
}
