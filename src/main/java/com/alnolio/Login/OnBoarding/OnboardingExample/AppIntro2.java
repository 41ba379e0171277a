/*
 * A subclass supplies the slides by calling addSlide inside init, and decides what Done does in
 * onDonePressed. onCreate inflates the layout, calls init, then wires the pager adapter, the dot
 * indicator and the Done button around the slides list. All slides must therefore be added by the
 * time init returns.
 */
package com.alnolio.Login.OnBoarding.OnboardingExample;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.alnolio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding: the slides that init() adds, swiped in a pager with a fading transition, a dot
 * indicator that follows the page, and a Done button.
 */
public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private IndicatorController indicatorController;

    public abstract void init(Bundle savedInstanceState);

    public abstract void onDonePressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appintro2);
        // Must run before the adapter and indicator below, which read the slide count at this
        // point; a slide added later gets no dot.
        init(savedInstanceState);

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands back, by position, the same fragment instances that were added.
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        // true reverses the pages' drawing order while FadePageTransformer animates them.
        pager.setPageTransformer(true, new FadePageTransformer());

        indicatorController = new DotIndicatorController();
        ((FrameLayout) findViewById(R.id.indicator_container)).addView(indicatorController.newInstance(this));
        indicatorController.initialize(slides.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot on the page now showing.
                indicatorController.selectPosition(position);
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }
}
