/*
 * On creation it wires the two buttons. If fine location is already granted, it saves the location
 * at once; otherwise MyPermissions asks for it, and a grant comes back through
 * onRequestPermissionsResult, which saves it too. saveLocation reads the last fix the phone
 * already has, preferring GPS over network, and stores it on the current Parse user in the
 * background.
 */
package com.alnolio.Maps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alnolio.Chat.activities.BaseActivity;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.MyPermissions;
import com.alnolio.R;
import com.alnolio.Tinder.Tinder;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The main screen: it saves where the phone is as the user's "location", which the players and
 * banner queries read, and leads to the players near and the recent chats.
 */
public class MainMap extends BaseActivity {

    private static final String TAG = MainMap.class.getSimpleName();
    MyPermissions myPermissions = new MyPermissions();

    @Override
    protected int getLayout() {
        return R.layout.layout_mainmap;
    }

    @Override
    protected void onCreateFinished(Bundle savedInstanceState) {
        findViewById(R.id.mainmap_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMap.this, Tinder.class));
            }
        });
        findViewById(R.id.mainmap_chats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMap.this, MainMenuActivity.class));
            }
        });
        // false means the system dialog was shown and the answer will arrive in
        // onRequestPermissionsResult.
        if (myPermissions.checkNormalPermissions(this, getApplicationContext(), ACCESS_FINE_LOCATION)) {
            saveLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, as the request asks for one permission; a denial or an
        // empty result saves nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
    }

    /**
     * Both callers reach this method only after the location permission is granted.
     */
    @SuppressWarnings("MissingPermission")
    private void saveLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // No new fix is requested; when neither provider has a cached one, nothing is saved.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            ParseUser user = ParseUser.getCurrentUser();
            user.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
            // The save is not awaited, and its result is not checked here.
            user.saveInBackground();
        } else {
            Log.d(TAG, "no last known location");
        }
    }
}
