/*
 * newInstance must run first: it keeps the context and creates the row. initialize then fills that
 * row with one dot per slide, and selectPosition recolours the dots. The colour setters store the
 * new colour and repaint at the remembered position.
 */
package com.alnolio.Login.OnBoarding.OnboardingExample;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolio.R;

/**
 * A row of dots, one a slide, the selected one in the selected colour.
 */
class DotIndicatorController implements IndicatorController {

    private Context context;
    private LinearLayout dots;
    private int selectedIndicatorColor = Color.WHITE;
    private int unselectedIndicatorColor = Color.DKGRAY;
    /**
     * Remembered so that a colour change can repaint without the caller passing the position
     * again.
     */
    private int selectedPosition;

    @Override
    public View newInstance(@NonNull Context context) {
        this.context = context;
        dots = new LinearLayout(context);
        return dots;
    }

    @Override
    public void initialize(int slideCount) {
        for (int i = 0; i < slideCount; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.indicator_dot));
            dots.addView(dot);
        }
        selectPosition(0);
    }

    @Override
    public void selectPosition(int index) {
        selectedPosition = index;
        // Tints every dot with SRC_IN. With 3 dots and index 1, dot 1 takes the selected colour
        // and dots 0 and 2 the unselected one; an index outside the row leaves every dot
        // unselected.
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setColorFilter(
                    i == index ? selectedIndicatorColor : unselectedIndicatorColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setUnselectedIndicatorColor(int unselectedIndicatorColor) {
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        selectPosition(selectedPosition);
    }

    @Override
    public void setSelectedIndicatorColor(int selectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        selectPosition(selectedPosition);
    }
}
