/*
 * A base class for tests that run the app under Robolectric while talking to real servers over
 * HTTP. The default Realm is emptied before each test and Parse is reset after it. Subclasses get
 * helpers to sign up users, wait on the main looper, fetch laid-out rows, make image bytes, and
 * read or write server data directly.
 */
package com.alnolio;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnolio.utils.Constants;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseReset;
import com.parse.ParseUser;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the servers that stubs/servers/servers.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void emptyStore() {
        Realm.getDefaultInstance().deleteAll();
    }

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /**
     * Signs up a new user, who becomes the current user.
     */
    protected static ParseUser signUp(String fullname, String team, ParseGeoPoint location) throws ParseException {
        ParseUser user = new ParseUser();
        // The random UUID without dashes gives a 33-character name, "u" plus 32 hex digits, so
        // each call makes a new account even on a server that keeps earlier users.
        user.setUsername("u" + UUID.randomUUID().toString().replace("-", ""));
        user.setPassword("secret");
        user.put("fullname", fullname);
        // A null team or location leaves that field unset on the user.
        if (team != null) {
            user.put("team", team);
        }
        if (location != null) {
            user.put("location", location);
        }
        // Blocks until the server answers; a refusal throws ParseException.
        user.signUp();
        return user;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main thread, so callbacks from background work
            // are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // At most about 400 rounds fit in the 20 seconds; an exception from the condition ends
            // the wait at once.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The row shown at a position of a list, laid out on a tall screen.
     */
    protected static View row(RecyclerView list, int position) {
        // A 480 by 4000 pixel layout makes the list create its rows. A position that still falls
        // outside that height has no holder, and reading itemView then throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 90, giving real JPEG bytes of the given size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * The JSON at a path of the Firebase server, or null.
     */
    protected static Object firebase(String method, String path, String body) throws Exception {
        // Firebase's REST form: the path "Recent/abc" becomes FIREBASE_URL + "/Recent/abc.json".
        return http(method, Constants.FIREBASE_URL + "/" + path + ".json", body);
    }

    /**
     * The JSON that a server answers, or null. Headers come as name and value pairs.
     */
    protected static Object http(String method, String url, String body, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // For an error status, HttpURLConnection throws IOException here, so callers see failures
        // as exceptions.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        String json = text.toString("UTF-8");
        // "null" becomes null and an object becomes a JSONObject; anything else, such as an array
        // like [1,2] or a number, comes back as raw text.
        return json.equals("null") ? null : json.startsWith("{") ? new JSONObject(json) : json;
    }
}
