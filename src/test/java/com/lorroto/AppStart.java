package com.lorroto;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.lorroto.start.IntroduceActivity;
import com.lorroto.start.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the backend replacement up, MainActivity launched as Android would, each screen that the app
 * starts followed and printed with its visible texts, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.backend();
        Activity screen = AppDriver.launch(MainActivity.class, null);
        while (screen != null) {
            AppDriver.settle(1000);
            System.out.println("screen " + screen.getClass().getName() + ": " + AppDriver.texts(screen));
            if (screen instanceof IntroduceActivity) {
                // a person pages through the intro and taps its last page
                ViewPager pager = (ViewPager) screen.findViewById(R.id.introduce_pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                AppDriver.idle();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    pager.getChildAt(i).performClick();
                }
            }
            screen = AppDriver.follow(5000);
        }
    }
}
