package com.alnolio;

import android.app.Application;

import com.alnolio.utils.Constants;
import com.firebase.client.Firebase;
import com.parse.Parse;

/**
 * Connects the app to its Parse server and its Firebase database before any screen opens.
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(Constants.PARSE_APPLICATION_ID)
                .clientKey(Constants.PARSE_CLIENT_KEY)
                .server(Constants.PARSESERVER)
                .build());
        Firebase.setAndroidContext(this);
    }
}
