/*
 * Gathers app-wide constants: server addresses read once at class load, with their built-in
 * defaults used when no matching property is set, the Parse application id and client key, and the
 * store and field names for messages, users and recent chats.
 */
package com.alnolio.utils;

public final class Constants {

    // Each server address can be pointed elsewhere by the system property "alnolio." + its name.
    public static final String FIREBASE_URL = System.getProperty("alnolio.FIREBASE_URL", "https://chat-app.example");
    public static final String PARSESERVER = System.getProperty("alnolio.PARSESERVER", "http://parse-server.example/parse/");
    public static final String LAMBDA_ENDPOINT = System.getProperty("alnolio.LAMBDA_ENDPOINT", "https://lambda.example");
    public static final String PARSE_APPLICATION_ID = "alnolio";
    public static final String PARSE_CLIENT_KEY = "alnolioClientKey";

    public static final class Chat {
        public static final String NODE = "Message";
    }

    public static final class User {

        /**
         * Same field name that the user grid and ParseUtils read for a user's full name.
         */
        public static final String FULL_NAME = "fullname";
    }

    public static final class Recent {

        public static final String NODE = "Recent";
        public static final String USER_ID = "userId";

    }

}
