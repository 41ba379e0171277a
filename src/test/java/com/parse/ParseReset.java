package com.parse;

/**
 * Lets each test's Application initialise Parse afresh in the same process.
 */
public final class ParseReset {

    public static void destroy() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
