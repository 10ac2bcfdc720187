/*
 * Starts SplashActivity, follows the activity it starts to the next screen, and prints that
 * screen's visible texts. A new install must reach LoginActivity, and a stored login must reach
 * MainActivity.
 */
package com.lanrilin.cashland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the launcher opens the screen the stored login calls for, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity start() throws Exception {
        TestSupport.backend();
        // Only the first activity that the splash screen starts is followed.
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        // The next screen is built from the same intent, so any extras the splash screen set reach
        // it.
        Activity screen = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // A condition that is always true runs the main looper once, so queued start-up work shows
        // before the texts are collected.
        TestSupport.await(() -> true);
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("SplashActivity -> " + screen.getClass().getSimpleName() + ":" + text);
        return screen;
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are collected depth first, each as " [text]"; empty TextViews add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void newInstallReachesLogin() throws Exception {
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void storedLoginReachesMain() throws Exception {
        // Only the logged-in flag is set; no login request is made.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        assertEquals(MainActivity.class, start().getClass());
    }
}
