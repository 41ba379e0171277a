/*
 * Robolectric tests for the map, nearby-players and profile screens, each driving a real activity
 * against the Parse server through helpers from AppTestCase. Each test signs up users with a team
 * and an optional geo point, starts an activity, then polls with waitFor until asynchronous server
 * results reach the views or the stored user before asserting. Started activities are read from
 * the shadow's intent queue, so each getNextStartedActivity call consumes one intent in launch
 * order.
 */
package com.alnolio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.Maps.MainMap;
import com.alnolio.Tinder.Tinder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    /**
     * Random centres and name suffixes make each run's users unlikely to collide with users
     * already stored on the server.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void mainMapAsksForLocationSavesItAndOpensPlayersAndChats() throws Exception {
        // The user starts with no location, so the poll below can only succeed once the map screen
        // has written one.
        final ParseUser me = signUp("Map User", "BLUE", null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadowed LocationManager reports this GPS location as the last known one, which is
        // the value the map should save once permission is granted.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainMap map = Robolectric.setupActivity(MainMap.class);
        // Starting the map without the permission must first request fine location and nothing
        // else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(map).getLastRequestedPermission().requestedPermissions);
        // Robolectric never answers the permission dialog, so the grant is recorded in the shadow
        // application and the callback is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(MyPermissions.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The save is asynchronous, so the test polls a fresh server copy of the user rather than
        // the local ParseUser.
        waitFor("saved location", () -> ParseUser.getQuery().get(me.getObjectId()).getParseGeoPoint("location") != null);
        ParseGeoPoint saved = ParseUser.getQuery().get(me.getObjectId()).getParseGeoPoint("location");
        // A 1e-9 degree tolerance checks the coordinates were stored unchanged.
        assertEquals(41.15, saved.getLatitude(), 1e-9);
        assertEquals(-8.61, saved.getLongitude(), 1e-9);

        // Each click queues one intent: the players button leads to Tinder and the chats button to
        // MainMenuActivity.
        map.findViewById(R.id.mainmap_players).performClick();
        assertEquals(Tinder.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.mainmap_chats).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playersWithin3kmAreCountedDrawnWithTeamBordersAndFirstNames() throws Exception {
        // Latitude falls in [-60, 60) and longitude in [-170, 170). For example, nextInt 100 and
        // 0.25 give 40.25, so offsets of up to 0.1 degree stay clear of the poles and the date
        // line.
        double latitude = RANDOM.nextInt(120) - 60 + RANDOM.nextDouble();
        double longitude = RANDOM.nextInt(340) - 170 + RANDOM.nextDouble();
        // Offsets are northward only, and 0.001 degree of latitude is about 111 m. The four nearby
        // users sit within about 0.45 km, while 0.1 degree, about 11 km, is well outside 3 km.
        ParseUser mary = signUp("Mary Ann Lee", "BLUE", new ParseGeoPoint(latitude + 0.001, longitude));
        signUp("Bo", "yellow", new ParseGeoPoint(latitude + 0.002, longitude));
        signUp("No Team", null, new ParseGeoPoint(latitude + 0.003, longitude));
        signUp("Far Away", "RED", new ParseGeoPoint(latitude + 0.1, longitude));
        signUp("Zed Four", "RED", new ParseGeoPoint(latitude + 0.004, longitude));
        ParseUser me = signUp("Me Self", "RED", new ParseGeoPoint(latitude, longitude));

        final Tinder tinder = Robolectric.setupActivity(Tinder.class);
        final TextView count = (TextView) tinder.findViewById(R.id.numberOfPlayersId);
        waitFor("players", () -> count.getText().length() > 0);
        // Four of the other five users are within 3 km; neither Far Away nor the viewer is
        // counted.
        assertEquals("players: 4", count.getText().toString());

        GridLayout grid = (GridLayout) tinder.findViewById(R.id.tinderGridLayout);
        // Four players fill four columns over two rows, and each player adds three children,
        // giving 12. Child 3i+1 is player i's border image and 3i+2 its name, so player 2 uses
        // children 7 and 8.
        assertEquals(4, grid.getColumnCount());
        assertEquals(2, grid.getRowCount());
        assertEquals(12, grid.getChildCount());
        String[] names = new String[4];
        int[] borders = new int[4];
        for (int i = 0; i < 4; i++) {
            borders[i] = shadowOf(((ImageView) grid.getChildAt(3 * i + 1)).getDrawable()).getCreatedFromResId();
            names[i] = ((TextView) grid.getChildAt(3 * i + 2)).getText().toString();
        }
        // Players appear nearest first, and only the last word of a multi-word name is dropped:
        // "Mary Ann Lee" shows "Mary Ann", while "Bo" stays whole.
        assertArrayEquals(new String[]{"Mary Ann", "Bo", "No", "Zed"}, names);
        // BLUE and lowercase yellow both map to their border drawables, so team matching ignores
        // case.
        assertArrayEquals(new int[]{R.drawable.templateroundimgblue, R.drawable.templateroundimgyellow},
                Arrays.copyOf(borders, 2));
        // A user with no team may get any of the three borders, so only membership is checked.
        assertTrue(Arrays.asList(R.drawable.templateroundimgred, R.drawable.templateroundimgblue,
                R.drawable.templateroundimgyellow).contains(borders[2]));
        assertEquals(R.drawable.templateroundimgred, borders[3]);

        // Child 0 belongs to the nearest player; the chat's groupid extra lists that player, then
        // the viewer.
        grid.getChildAt(0).performClick();
        Intent chat = shadowOf(tinder).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertArrayEquals(new String[]{mary.getObjectId(), me.getObjectId()}, chat.getStringArrayExtra("groupid"));

        // The back arrow starts MainMap as a new activity.
        tinder.findViewById(R.id.backArrowTinderId).performClick();
        assertEquals(MainMap.class.getName(), shadowOf(tinder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playersWithoutOwnLocationToasts() throws Exception {
        // A current user with no geo point makes Tinder show this toast as soon as it is set up.
        signUp("Nowhere", "RED", null);
        Robolectric.setupActivity(Tinder.class);
        assertEquals("Turn the location on and reset app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsNameAndPictureOfTheUser() throws Exception {
        // An 8 by 8 JPEG is uploaded first so the new user can reference a saved file.
        ParseFile picture = new ParseFile("p.jpg", jpeg(8, 8));
        picture.save();
        ParseUser.logOut();
        ParseUser shown = new ParseUser();
        shown.setUsername("shown" + RANDOM.nextInt(1000000));
        shown.setPassword("secret");
        shown.put("fullname", "Shown Person");
        shown.put("picture", picture);
        shown.signUp();

        // The profile takes the user id from the userobjectid extra, not from the current user.
        Poke_UserProfile profile = Robolectric.buildActivity(Poke_UserProfile.class,
                new Intent().putExtra("userobjectid", shown.getObjectId())).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.profile_name);
        final ImageView photo = (ImageView) profile.findViewById(R.id.profile_picture);
        waitFor("name", () -> name.getText().length() > 0);
        assertEquals("Shown Person", name.getText().toString());
        // The picture loads asynchronously through Glide, so the poll waits until the view holds a
        // GlideDrawable.
        waitFor("picture", () -> photo.getDrawable() instanceof GlideDrawable);
    }

}
