/*
 * Loads a drawable by resource id. It uses Context.getDrawable on Lollipop and later, and falls
 * back to the older Resources.getDrawable, which is deprecated, before that.
 */
package com.alnolio.Login.OnBoarding.OnboardingExample;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class ResourceUtils {

    @Nullable
    static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            //noinspection deprecation
            return context.getResources().getDrawable(resId);
        }
    }
}
