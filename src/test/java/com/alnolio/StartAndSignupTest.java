/*
 * Tests the launch, onboarding and two-step signup flow. PokeSignup checks the credentials and
 * gets a photo from the gallery or the camera, then a crop, and passes the image bytes on to
 * PokeSignUpPhoto. There a team is chosen and the account is created on Parse, after which MainMap
 * opens. One test briefly removes update rights on the _User class through the schema endpoint so
 * that the profile save fails, restoring them in a finally block.
 */
package com.alnolio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alnolio.Login.AppFirstScreen;
import com.alnolio.Login.OnBoarding.SecondLayoutIntro;
import com.alnolio.Login2.PokeSignUpPhoto;
import com.alnolio.Login2.PokeSignup;
import com.alnolio.Maps.MainMap;
import com.alnolio.utils.Constants;
import com.alnolio.utils.Utils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndSignupTest extends AppTestCase {

    @Test
    public void startWithoutUserOpensOnboarding() {
        // With no cached user, the first screen forwards to onboarding and finishes itself.
        AppFirstScreen screen = Robolectric.setupActivity(AppFirstScreen.class);
        assertEquals(SecondLayoutIntro.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startWithCachedUserOpensMainMap() throws Exception {
        // After signUp has cached a user, the same screen goes to the map instead.
        signUp("Ann Lee", "RED", null);
        AppFirstScreen screen = Robolectric.setupActivity(AppFirstScreen.class);
        assertEquals(MainMap.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingSwipesTwoSlidesAndDoneOpensSignup() {
        SecondLayoutIntro intro = Robolectric.setupActivity(SecondLayoutIntro.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.view_pager);
        // There are two slides, with one indicator dot per slide inside the container's first
        // child.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) ((ViewGroup) intro.findViewById(R.id.indicator_container)).getChildAt(0);
        assertEquals(2, dots.getChildCount());

        pager.setCurrentItem(1);
        // The selected dot is tinted white with SRC_IN; the assertion relies on
        // PorterDuffColorFilter comparing equal by colour and mode.
        PorterDuffColorFilter selected = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        assertEquals(selected, ((ImageView) dots.getChildAt(1)).getColorFilter());
        // The unselected dot must carry a different filter or none.
        assertTrue(!selected.equals(((ImageView) dots.getChildAt(0)).getColorFilter()));

        intro.findViewById(R.id.done).performClick();
        assertEquals(PokeSignup.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void signupNeedsFiveLettersInUsernameAndPassword() {
        PokeSignup signup = Robolectric.setupActivity(PokeSignup.class);
        // Four letters fail each check. The second call, with a valid username and a short
        // password, shows that the username is checked first.
        type(signup, "abcd", "abcdef");
        assertEquals("Username need at least 5 letters ", ShadowToast.getTextOfLatestToast());
        type(signup, "abcde", "abcd");
        assertEquals("Password need at least 5 letters ", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt starts another screen.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void signupWithCameraPhotoAndTeamCreatesTheUser() throws Exception {
        // Storage permissions are granted up front, so picking a photo goes straight to the
        // intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PokeSignup signup = Robolectric.setupActivity(PokeSignup.class);
        signup.findViewById(R.id.signup_photo_btn).performClick();
        // The negative button chooses the gallery; idling the main looper runs work the click
        // posted before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(signup).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/3");
        // Returning a picked image starts a crop for result. That entry is dropped from the
        // for-result queue, and the crop intent's data must be the picked URI.
        shadowOf(signup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(picked, shadowOf(signup).getNextStartedActivity().getData());

        signup.findViewById(R.id.signup_photo_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the camera with an EXTRA_OUTPUT URI for the shot.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(signup).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(shot);
        // The camera result carries no data; the crop request uses Utils.PIC_CROP and reads the
        // URI given to the camera.
        shadowOf(signup).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Utils.PIC_CROP, shadowOf(signup).getNextStartedActivityForResult().requestCode);
        Intent crop = shadowOf(signup).getNextStartedActivity();
        assertEquals(shot, crop.getData());
        // A crop result without a data bitmap is rejected with a toast, and the screen stays open.
        shadowOf(signup).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("The photo could not be used", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());
        // A 300 by 300 bitmap is accepted and shown as a 140-pixel-wide preview whose top-left
        // pixel is fully transparent.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(signup).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        Bitmap preview = ((android.graphics.drawable.BitmapDrawable) ((ImageView) signup.findViewById(R.id.signup_photo_btn)).getDrawable()).getBitmap();
        assertEquals(140, preview.getWidth());
        assertEquals(0, Color.alpha(preview.getPixel(0, 0)));
        // The UUID prefix keeps the username unused on the server.
        String username = "trainer" + UUID.randomUUID().toString().substring(0, 8);
        type(signup, username, "secret5");
        // Valid credentials pass the full-size and thumbnail image bytes on to the team screen.
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(PokeSignUpPhoto.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getByteArrayExtra("bytearray"));
        assertNotNull(next.getByteArrayExtra("bytearraythumb"));

        PokeSignUpPhoto teams = Robolectric.buildActivity(PokeSignUpPhoto.class, next).setup().get();
        // Continuing with no team chosen only toasts.
        teams.findViewById(R.id.signupphoto_continue).performClick();
        assertEquals("Choose a team", ShadowToast.getTextOfLatestToast());
        teams.findViewById(R.id.teamRed).performClick();
        teams.findViewById(R.id.teamYellow).performClick();
        // After red and then yellow, only the yellow overlay is visible, so a later choice
        // replaces an earlier one.
        assertEquals(View.INVISIBLE, teams.findViewById(R.id.hideRed).getVisibility());
        assertEquals(View.VISIBLE, teams.findViewById(R.id.hideYellow).getVisibility());
        assertEquals(View.INVISIBLE, teams.findViewById(R.id.hideBlue).getVisibility());
        teams.findViewById(R.id.signupphoto_continue).performClick();

        // Signup is asynchronous; peek leaves the intent queued for the assertion on the next
        // line.
        waitFor("MainMap", () -> shadowOf(teams).peekNextStartedActivity() != null);
        assertEquals(MainMap.class.getName(), shadowOf(teams).getNextStartedActivity().getComponent().getClassName());
        ParseUser saved = ParseQuery.getQuery(ParseUser.class).whereEqualTo("username", username).getFirst();
        // The username is stored as fullname and the chosen team as YELLOW.
        assertEquals(username, saved.getString("fullname"));
        assertEquals("YELLOW", saved.getString("team"));
        assertNotNull(saved.getParseFile("picture").getUrl());
        assertNotNull(saved.getParseFile("thumbnail").getUrl());
        // The installation is saved after signup and linked to the new user through its user
        // field.
        waitFor("installation saved", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        assertEquals(saved.getObjectId(), ParseInstallation.getCurrentInstallation().getParseUser("user").getObjectId());
    }

    @Test
    public void signupWithoutPhotoUsesPokeballAndTakenNameToasts() throws Exception {
        // A user is signed up only to take its name; logging out lets the team screen start with
        // no session.
        String taken = signUp("Taken", "RED", null).getUsername();
        ParseUser.logOut();
        // Only username and password extras are passed, with no image bytes.
        PokeSignUpPhoto teams = Robolectric.buildActivity(PokeSignUpPhoto.class, new Intent()
                .putExtra("username", "fresh" + UUID.randomUUID().toString().substring(0, 8))
                .putExtra("password", "secret5")).setup().get();
        teams.findViewById(R.id.teamBlue).performClick();
        teams.findViewById(R.id.signupphoto_continue).performClick();
        waitFor("MainMap", () -> shadowOf(teams).getNextStartedActivity() != null);
        ParseFile picture = ParseUser.getCurrentUser().getParseFile("picture");
        // Without a photo, default images are uploaded: 140 by 140 for the picture and 60 by 60
        // for the thumbnail, so decodedPixels returns 19600 and 3600.
        assertEquals(140 * 140, decodedPixels(picture.getData()));
        assertEquals(60 * 60, decodedPixels(ParseUser.getCurrentUser().getParseFile("thumbnail").getData()));

        // A taken username makes the server refuse signup, so the screen toasts the error prefix
        // and starts nothing.
        PokeSignUpPhoto again = Robolectric.buildActivity(PokeSignUpPhoto.class, new Intent()
                .putExtra("username", taken).putExtra("password", "secret5")).setup().get();
        again.findViewById(R.id.teamRed).performClick();
        again.findViewById(R.id.signupphoto_continue).performClick();
        waitFor("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error Signup : "));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void continueAfterARefusedProfileSaveSavesTheProfileOnTheSameAccount() throws Exception {
        // The current class-level permissions are read first so they can be restored exactly.
        JSONObject permissions = ((JSONObject) userSchema("GET", null)).getJSONObject("classLevelPermissions");
        String username = "retry" + UUID.randomUUID().toString().substring(0, 8);
        PokeSignUpPhoto teams = Robolectric.buildActivity(PokeSignUpPhoto.class, new Intent()
                .putExtra("username", username).putExtra("password", "secret5")).setup().get();
        teams.findViewById(R.id.teamBlue).performClick();
        // An empty update object grants update on _User to no one, so the account can be created
        // while the profile save that follows is refused.
        userSchema("PUT", new JSONObject().put("classLevelPermissions",
                new JSONObject(permissions.toString()).put("update", new JSONObject())));
        // The finally block restores the permissions even if the wait fails, since every test
        // shares the schema.
        try {
            teams.findViewById(R.id.signupphoto_continue).performClick();
            waitFor("refused save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error Signup : "));
        } finally {
            userSchema("PUT", new JSONObject().put("classLevelPermissions", permissions));
        }
        // Continuing again must save the team on the account already created; a fresh signup would
        // fail because the name is taken.
        teams.findViewById(R.id.signupphoto_continue).performClick();
        waitFor("MainMap", () -> shadowOf(teams).getNextStartedActivity() != null);
        assertEquals("BLUE", ParseQuery.getQuery(ParseUser.class).whereEqualTo("username", username).getFirst().getString("team"));
    }

    /**
     * Sends method to the server's _User schema endpoint with the master-key header that schema
     * calls need; body is null for GET.
     */
    private static Object userSchema(String method, JSONObject body) throws Exception {
        return http(method, Constants.PARSESERVER + "schemas/_User", body == null ? null : body.toString(),
                "X-Parse-Application-Id", Constants.PARSE_APPLICATION_ID, "X-Parse-Master-Key", "alnolioMasterKey",
                "Content-Type", "application/json");
    }

    /**
     * Decodes the JPEG and returns width times height, so 140 by 140 gives 19600.
     */
    private static int decodedPixels(byte[] jpeg) {
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap.getWidth() * bitmap.getHeight();
    }

    /**
     * Fills both fields and presses continue, so each call is one signup attempt.
     */
    private static void type(PokeSignup signup, String username, String password) {
        ((EditText) signup.findViewById(R.id.signup_username)).setText(username);
        ((EditText) signup.findViewById(R.id.signup_password)).setText(password);
        signup.findViewById(R.id.signup_continue).performClick();
    }
}
