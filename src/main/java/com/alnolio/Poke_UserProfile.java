/*
 * Reads a user id from the launching intent and hands it, with the matching views, to ParseUtils,
 * which fills in the name and the picture.
 */
package com.alnolio;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolio.Chat.activities.BaseActivity;
import com.alnolio.utils.ParseUtils;

/**
 * The name and picture of the user in the "userobjectid" extra.
 */
public class Poke_UserProfile extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.layout_userprofile;
    }

    @Override
    protected void onCreateFinished(Bundle savedInstanceState) {
        // null when the intent has no such extra.
        String userObjectId = getIntent().getStringExtra("userobjectid");
        ParseUtils.loadUserName(userObjectId, (TextView) findViewById(R.id.profile_name));
        ParseUtils.loadProfilePicture(this, userObjectId, (ImageView) findViewById(R.id.profile_picture));
    }
}
