/*
 * Onboarding flow with two layout slides. Pressing done opens the signup screen and closes the
 * onboarding.
 */
package com.alnolio.Login.OnBoarding;

import android.content.Intent;
import android.os.Bundle;

import com.alnolio.Login.OnBoarding.OnboardingExample.AppIntro2;
import com.alnolio.Login2.PokeSignup;
import com.alnolio.R;

public class SecondLayoutIntro extends AppIntro2 {


    /**
     * Slides appear in the order of their addSlide calls, so pokeonboard1 is shown first.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        SampleSlide sampleSlide = SampleSlide.newInstance(R.layout.layout_pokeonboard1);
        addSlide(sampleSlide);

        SampleSlide sampleSlide2 = SampleSlide.newInstance(R.layout.layout_pokeonboard2);
        addSlide(sampleSlide2);
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, PokeSignup.class);
        startActivity(intent);
        // Finishing here means pressing back from signup does not return to the slides.
        finish();

    }

    @Override
    public void onDonePressed() {
        loadMainActivity();
    }
}
