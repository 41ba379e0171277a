package com.alnolio.utils;

public final class Constants {

    public static final String FIREBASE_URL = "https://chat-app.example";
    public static final String PARSESERVER = "http://parse-server.example/parse/";

    public static final class Chat {
        public static final String NODE = "Message";
    }

    public static final class User {

        public static final String FULL_NAME = "fullname";
    }

    public static final class Recent {

        public static final String NODE = "Recent";
        public static final String USER_ID = "userId";

    }

}
