/*
 * Launch router that shows nothing of its own: it sends a user with a Parse session to the map,
 * and everyone else to the onboarding slides.
 */
package com.alnolio.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnolio.Login.OnBoarding.SecondLayoutIntro;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.Maps.MainMap;
import com.alnolio.R;
import com.parse.ParseUser;

public class AppFirstScreen extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_firstscreen);

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // The static flag on MainMenuActivity is set before the map starts, and only on this
            // logged-in path.
            MainMenuActivity.isBackPressed = true;
            Intent profile = new Intent(this, MainMap.class);
            startActivity(profile);
            // Finishing here removes this screen from the back stack, so pressing back from the
            // next screen never returns to it.
            finish();
        } else {
            // no logged-in user: show the onboarding slides
            Intent profile2 = new Intent(this, SecondLayoutIntro.class);
            startActivity(profile2);
            finish();
        }
    }

}
