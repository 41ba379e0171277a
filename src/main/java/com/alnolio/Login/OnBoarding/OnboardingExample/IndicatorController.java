/*
 * Contract for a slide-position indicator: it creates its view, is told the slide count, marks the
 * selected index and takes colours for selected and unselected states.
 */
package com.alnolio.Login.OnBoarding.OnboardingExample;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface IndicatorController {
    View newInstance(@NonNull Context context);
    void initialize(int slideCount);
    void selectPosition(int index);

    void setUnselectedIndicatorColor(int unselectedIndicatorColor);
    void setSelectedIndicatorColor(int selectedIndicatorColor);
}
