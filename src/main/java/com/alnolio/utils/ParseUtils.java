package com.alnolio.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnolio.Chat.adapters.RecentChatsAdapter;
import com.alnolio.R;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps Parse calls that the chat screens share: uploading image or video bytes as ParseFiles with
 * their details kept on a JesbeeSaveCallback, showing a user's picture or full name looked up by
 * object id, building a push payload and linking the device installation to the signed-in user.
 * Picture URLs and names go into two small static LRU caches, so a repeat lookup for the same id
 * skips the server. The recent chats adapter is built once from Realm and then handed to every
 * caller.
 */
public class ParseUtils {

    public static final String USER_OBJECT_ID_KEY = "userId";
    public static final String USER_FULLNAME_KEY = "fullname";
    public static final String USER_PICTURE_KEY = "picture";


    /**
     * Every lookup here matches the given id against this field, so the firebaseUserId arguments
     * must be Parse object ids.
     */
    public static final String USER_ID_KEY = "objectId";

    public static final String JSON_ALERT_KEY = "alert";
    public static final String JSON_SOUND_KEY = "sound";
    public static final String JSON_BADGE_KEY = "badge";


    public static final String INSTALLATION_USER_KEY = "user";

    private static final String TAG = ParseUtils.class.getSimpleName();

    //recentChat
    public static RecentChatsAdapter currentRecentChatAdapter = null;


    /**
     * Replaced with the Realm list when the shared adapter is first built.
     */
    public static RealmList<RealmRecent> mRecentListObj = new RealmList<>();
    /**
     * Each cache holds at most 10 ids, since LruCache counts one per entry by default; the least
     * recently used id is evicted first and is fetched again on its next request.
     */
    private static final LruCache<String, String> userPicturesUrlsCache = new LruCache<>(10);
    private static final LruCache<String, String> userNamesCache = new LruCache<>(10);

    public static void storeImage(@NonNull byte[] data, int width, int height,
                                 @NonNull JesbeeSaveCallback saveCallback) {

        // The name joins the username and the current millisecond, e.g. user "sam" at 1000 gives
        // "sam1000.jpg"; a signed-in user is required because getCurrentUser() is dereferenced.
        final String tempFileName = ParseUser.getCurrentUser().getUsername()
                + System.currentTimeMillis() + ".jpg";

        // Details are stored before the save starts, so they are already in place when the
        // callback's done() runs.
        saveCallback.setImageWidth(width);
        saveCallback.setImageHeight(height);
        saveCallback.setIsImage(true);

        ParseFile parseFile = new ParseFile(tempFileName, data);
        saveCallback.setParseFileRef(parseFile);
        parseFile.saveInBackground(saveCallback);
    }

    public static void storeVideo(@NonNull byte[] data, long duration,
                                  @NonNull JesbeeSaveCallback saveCallback) {

        final String tempFileName = ParseUser.getCurrentUser().getUsername()
                + System.currentTimeMillis() + ".video";

        // Only the duration and the flag are set; width and height keep whatever the callback
        // already held.
        saveCallback.setDuration(duration);
        saveCallback.setIsImage(false);

        ParseFile parseFile = new ParseFile(tempFileName, data);
        saveCallback.setParseFileRef(parseFile);
        parseFile.saveInBackground(saveCallback);
    }

    /**
     * A cached URL loads straight away; otherwise a placeholder is shown while the user is fetched
     * in the background.
     */
    public static void loadProfilePicture(final Context context, final String firebaseUserId, final ImageView destination) {

        // A message without a user id has no cached picture and finds no user.
        String userPicUrl = firebaseUserId == null ? null : userPicturesUrlsCache.get(firebaseUserId);
        // A missing or empty URL falls through to the server lookup.
        if (!TextUtils.isEmpty(userPicUrl)) {

            Glide.with(context)
                    .load(userPicUrl)
                    .crossFade()

                    .into(destination);
        } else {
            destination.setImageResource(R.drawable.nophotocontacts);
            ParseQuery<ParseUser> query = ParseUser.getQuery()
                    .whereEqualTo(USER_ID_KEY, firebaseUserId);
            query.getFirstInBackground(new GetCallback<ParseUser>() {

                @Override
                public void done(ParseUser object, ParseException e) {
                    if (e == null) {
                        ParseFile parseFile = object.getParseFile(USER_PICTURE_KEY);
                        // A user without a picture, or whose file has no URL, keeps the
                        // placeholder and is not cached, so the next call queries again.
                        if (parseFile != null && !TextUtils.isEmpty(parseFile.getUrl())) {
                            String url = parseFile.getUrl();
                            userPicturesUrlsCache.put(firebaseUserId, url);

                            // Errors while starting the image load are logged instead of escaping
                            // the callback.
                            try {

                                Glide.with(context)
                                        .load(url)
                                        .crossFade()
                                        .into(destination);
                            } catch (Exception ex) {

                                Log.d(TAG, "error  "+ex);
                            }

                        }
                    } else {
                        Log.e(TAG, "loadProfilePicture()", e);
                    }
                }
            });

        }
    }

    /**
     * Built on the first call from the default Realm's recent chats; every later call returns that
     * same adapter.
     */
    public static RecentChatsAdapter giveRecentChatAdapter(){

        if (currentRecentChatAdapter != null){
            return currentRecentChatAdapter;
        }else {
            Realm mRealm = Realm.getDefaultInstance();

            mRecentListObj = RealmHandler.getRecentRealm(mRealm);
            currentRecentChatAdapter = new RecentChatsAdapter(mRecentListObj);
            return currentRecentChatAdapter;
        }



    }

    public static String loadUserName(String firebaseUserId) {
        String username = userNamesCache.get(firebaseUserId);
        // On a cache miss, query.getFirst blocks the calling thread until the server answers; any
        // ParseException, including no matching user, is logged and the name from the cache lookup
        // is returned.
        if (TextUtils.isEmpty(username)) {

            ParseQuery<ParseUser> query = ParseUser.getQuery()
                    .whereEqualTo(USER_ID_KEY, firebaseUserId);
            try {

                ParseUser getFirst = query.getFirst();
                username = getFirst.getString(USER_FULLNAME_KEY);
                // A user with no full name is not cached, as the cache takes no null.
                if (username != null) {
                    userNamesCache.put(firebaseUserId, username);
                }
            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
        }

        return username;
    }

    /**
     * A cached name is shown at once; otherwise the background callback fills the text view and
     * makes it visible, even when the user has no full name.
     */
    public static void loadUserName(final String firebaseUserId, final TextView destination) {
        String username = userNamesCache.get(firebaseUserId);
        if (!TextUtils.isEmpty(username)) {

            destination.setText(username);
            destination.setVisibility(View.VISIBLE);
        } else {

            ParseQuery<ParseUser> query = ParseUser.getQuery()
                    .whereEqualTo(USER_ID_KEY, firebaseUserId);
            query.getFirstInBackground(new GetCallback<ParseUser>() {

                @Override
                public void done(ParseUser object, ParseException e) {
                    if (e == null) {
                        String username = object.getString(USER_FULLNAME_KEY);
                        if (username != null) {
                            userNamesCache.put(firebaseUserId, username);
                        }

                        destination.setText(username);
                        destination.setVisibility(View.VISIBLE);
                    } else {
                        Log.e(TAG, "loadProfilePicture()", e);
                    }
                }
            });

        }
    }

    /**
     * @param message message to be sent.
     * @return JSonObject
     */
    public static JSONObject buildPushNotificationJsonObject(final String message) {
        // The badge value "Increment" asks Parse push to raise the app badge by one, and "default"
        // picks the default notification sound.
        JSONObject pushMessage = new JSONObject();
        try {
            pushMessage.put(JSON_ALERT_KEY, message);
            pushMessage.put(JSON_SOUND_KEY, "default");
            pushMessage.put(JSON_BADGE_KEY, "Increment");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException in buildPushNotificationJsonObject()", e);
        }

        return pushMessage;
    }

    public static void associateUserWithDevice() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // Points this device's installation at the signed-in user so pushes can target the user's
        // devices; the result of the save is only logged.
        installation.put(INSTALLATION_USER_KEY, ParseUser.getCurrentUser());
        installation.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException ex) {
                if (ex != null) {
                    Log.e(TAG, "Error associating User with Device Installation", ex);
                } else {
                    Log.d(TAG, "Successfully associated User with Device Installation");
                }
            }
        });
    }

}
