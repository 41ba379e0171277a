/*
 * Sends fire-and-forget calls to named remote functions over HTTP. Each public method lines up its
 * arguments as alternating names and values and passes them to invoke. invoke builds one JSON
 * object on the caller's thread, then posts it from a new background thread to the function's
 * invocations path under Constants.LAMBDA_ENDPOINT. Callers get nothing back: the response code
 * and any failure only reach the log.
 */
package com.alnolio.AWS;

import android.content.Context;
import android.util.Log;

import com.alnolio.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Invokes the backend's Lambda functions: each call posts its arguments as JSON, keyed by the
 * parameter names, off the main thread.
 */
public class LamdbaHandler {

    private static final String TAG = LamdbaHandler.class.getSimpleName();

    public static void invokeCreateRecent(Context context, String functionName, String userId, String recentId,
                                          List<String> members, String date, String profileId, String type,
                                          String lastUser, String lastMessage) {
        // members goes in as a JSONArray, so it is sent as a JSON list such as ["a","b"] rather
        // than as one string.
        invoke(functionName, "userId", userId, "recentId", recentId, "members", new JSONArray(members), "date", date,
                "profileId", profileId, "type", type, "lastUser", lastUser, "lastMessage", lastMessage);
    }

    public static void invokeUpdateMessage(Context context, String functionName, String userId, String lastUser,
                                           String date, int type, String recentId, String lastMessage,
                                           String notification) {
        // type is an int, so it lands in the payload as a JSON number, not as text.
        invoke(functionName, "userId", userId, "lastUser", lastUser, "date", date, "type", type, "recentId", recentId,
                "lastMessage", lastMessage, "notification", notification);
    }

    public static void invokeFunction(Context context, String functionName, String groupId, String userId,
                                      String recentId) {
        invoke(functionName, "groupId", groupId, "userId", userId, "recentId", recentId);
    }

    /**
     * namesAndValues must alternate name and value, and each name must be a String; the value for
     * the name at index i is read from index i + 1.
     */
    private static void invoke(final String functionName, Object... namesAndValues) {
        final JSONObject payload = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                payload.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A value that JSONObject refuses ends the call here, before any thread starts, so
            // nothing is sent.
            Log.e(TAG, functionName, e);
            return;
        }
        // The request runs on its own thread because Android does not allow network calls on the
        // main thread; each call starts one thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.LAMBDA_ENDPOINT
                            + "/2015-03-31/functions/" + functionName + "/invocations").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream body = connection.getOutputStream();
                    body.write(payload.toString().getBytes("UTF-8"));
                    body.close();
                    // getResponseCode waits for the answer; the code is only logged and a failed
                    // call is not retried.
                    Log.d(TAG, functionName + " answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, functionName, e);
                }
            }
        }).start();
    }
}
