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
        try {
            invoke(functionName, new JSONObject().put("userId", userId).put("recentId", recentId)
                    .put("members", new JSONArray(members)).put("date", date).put("profileId", profileId)
                    .put("type", type).put("lastUser", lastUser).put("lastMessage", lastMessage));
        } catch (JSONException e) {
            Log.e(TAG, functionName, e);
        }
    }

    public static void invokeUpdateMessage(Context context, String functionName, String userId, String lastUser,
                                           String date, int type, String recentId, String lastMessage,
                                           String notification) {
        try {
            invoke(functionName, new JSONObject().put("userId", userId).put("lastUser", lastUser).put("date", date)
                    .put("type", type).put("recentId", recentId).put("lastMessage", lastMessage)
                    .put("notification", notification));
        } catch (JSONException e) {
            Log.e(TAG, functionName, e);
        }
    }

    public static void invokeFunction(Context context, String functionName, String groupId, String userId,
                                      String recentId) {
        try {
            invoke(functionName, new JSONObject().put("groupId", groupId).put("userId", userId)
                    .put("recentId", recentId));
        } catch (JSONException e) {
            Log.e(TAG, functionName, e);
        }
    }

    private static void invoke(final String functionName, final JSONObject payload) {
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
                    Log.d(TAG, functionName + " answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, functionName, e);
                }
            }
        }).start();
    }
}
