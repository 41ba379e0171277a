/*
 * Turns ViewPager paging into a cross-fade in place instead of a horizontal slide.
 */
package com.alnolio.Login.OnBoarding.OnboardingExample;

import android.support.v4.view.ViewPager;
import android.view.View;

class FadePageTransformer implements ViewPager.PageTransformer {
    public void transformPage(View view, float position) {
        // Shifting each page by its width times minus position cancels the pager's scroll, so the
        // pages stay stacked.
        view.setTranslationX(view.getWidth() * -position);

        if(position <= -1.0f || position >= 1.0f) {
            view.setAlpha(0.0f);
            view.setClickable(false);
        } else if( position == 0.0f ) {
            view.setAlpha(1.0f);
            view.setClickable(true);
        } else {
            // Partly visible pages fade with distance: position 0.25 gives alpha 0.75.
            view.setAlpha(1.0f - Math.abs(position));
        }
    }
}
