package com.alnolio;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's phone: fires the manifest's launcher intent, first on a new phone, then
 * with a signed-up user, and prints which screen the app opened.
 */
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() throws Exception {
        launchOnce("new phone");
        signUp("Launch User", "BLUE", null);
        launchOnce("signed-up user");
    }

    private static void launchOnce(String phone) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alnolio");
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        System.out.println(phone + ": " + first.getClass().getSimpleName() + " opened "
                + shadowOf(first).getNextStartedActivity().getComponent().getShortClassName());
    }
}
