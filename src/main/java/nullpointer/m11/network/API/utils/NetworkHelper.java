/*
 * Every public call builds a URL from NetworkConfig.getUrl() plus a path and funnels into one
 * private request method. That method sets timeouts, adds the session cookie when one is given,
 * writes a JSON body when there is one and reads the answer. Failures do not throw out of it: they
 * come back as an empty string or, when an errorObject is passed, as the refusal's body plus a
 * code. Session-bound calls take the session as an argument or load it from NetworkConfig;
 * doPostRequest sends none.
 */
package nullpointer.m11.network.API.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nullpointer.m11.network.config.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls to the account API at NetworkConfig.getUrl(); the session goes as a cookie
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Milliseconds, used for both connect and read, so a call can wait up to 15 s for each.
     */
    private static final int TIMEOUT = 15000;

    public static String doGetRequest(String session, String path) throws MalformedURLException {
        return doGetRequest(session, path, null);
    }

    public static String doGetRequest(String session, String path, String query) throws MalformedURLException {
        // Paths carry no leading slash, so the base URL must end with one; path "a/b" with query
        // "x=1" becomes base + "a/b?x=1".
        URL url = new URL(NetworkConfig.getUrl() + path + (query == null ? "" : "?" + query));
        return request(url, "GET", session, null, null);
    }

    public static String doPostRequest(JSONObject body, String path) {
        return request("POST", path, null, body, null);
    }

    /**
     * Orders a top-up of the contract by sum; the answer carries order_id
     */
    public static String doPutRequestForBalance(String session, int sum, String contract) {
        JSONObject body = new JSONObject();
        try {
            body.put("contract", contract);
            body.put("sum", sum);
        } catch (JSONException e) {
            // A body that can't be built returns an empty string, the same as a failed call.
            return "";
        }
        return request("PUT", "api/v1/account/balance", session, body, null);
    }

    /**
     * Puts ErrorCode "0" (accepted), "403" (refused) or "-1" (any other failure) into
     * errorObject and returns the answer's body
     */
    public static String purchaseAbonement(JSONObject request, JSONObject errorObject) {
        return request("POST", "api/v1/abonements", NetworkConfig.loadSessionBase64(), request, errorObject);
    }

    public static String putSession(JSONObject session) {
        return request("PUT", "api/v1/account/session", NetworkConfig.loadSessionBase64(), session, null);
    }

    private static String request(String method, String path, String session, JSONObject body, JSONObject errorObject) {
        try {
            // A malformed URL returns an empty string before errorObject is touched, so no
            // ErrorCode is put there in that case.
            return request(new URL(NetworkConfig.getUrl() + path), method, session, body, errorObject);
        } catch (MalformedURLException e) {
            Log.w(TAG, e.toString());
            return "";
        }
    }

    /**
     * The body of the answer, or "" when the call is refused or fails; with errorObject the
     * body of a refusal is returned too and its code put in errorObject
     */
    private static String request(URL url, String method, String session, JSONObject body, JSONObject errorObject) {
        HttpURLConnection connection = null;
        // Starts as "-1", so an exception or any non-2xx status other than 403 keeps it.
        String errorCode = "-1";
        String answer = "";
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A null or empty session sends no cookie at all.
            if (session != null && !session.isEmpty())
                connection.setRequestProperty("Cookie", "session=" + session);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be written before getResponseCode, which sends the request.
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 201 gives 2 and counts as success, while
            // 302 gives 3 and does not.
            if (code / 100 == 2) {
                errorCode = "0";
                answer = read(connection.getInputStream());
            } else {
                Log.w(TAG, method + " " + url + ": " + code);
                if (code == 403)
                    errorCode = "403";
                // Without errorObject, a refusal's body is discarded and the answer stays empty.
                if (errorObject != null)
                    answer = read(connection.getErrorStream());
            }
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + ": " + e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Written after the finally block, so callers passing errorObject get a code on every path
        // through this method.
        if (errorObject != null) {
            try {
                errorObject.put("ErrorCode", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that case reads as empty.
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        in.close();
        // Bytes are decoded only once all are read, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
