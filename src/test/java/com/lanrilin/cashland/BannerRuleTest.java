/*
 * Drives the real MainActivity under Robolectric to check the Other tab's banner rule. open()
 * builds the activity, selects tab 3 and idles the main looper so the fragment transaction commits
 * before views are looked up. Constants.pendingCount is static and the stored banner block stays
 * in the store between calls, so each step sets up the state that the next open() reads when the
 * screen is made.
 */
package com.lanrilin.cashland;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilin.cashland.activity.MainActivity;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Through the Other tab's banner: a tap on the banner (its opened event) drives btn_ads_bottom through
 * Constants.pendingCount and the stored banner block, and both set the button's state when the screen is made.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRuleTest {

    private View button;
    private View banner;

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        // commit() is asynchronous; without idling, the fragment's views, btn_ads_bottom among
        // them, would not exist yet.
        shadowOf(getMainLooper()).idle();
        button = main.findViewById(R.id.btn_ads_bottom);
        // Relies on the banner being the first child of linear_ads.
        banner = ((ViewGroup) main.findViewById(R.id.linear_ads)).getChildAt(0);
    }

    @After
    public void resetCount() {
        Constants.pendingCount = 0; // static, shared by every test in this JVM
    }

    @Test
    public void openedEventDrivesTheBlockButton() {
        // A store on the application context, used to read and set the banner block around each
        // open().
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        Constants.pendingCount = 0;
        open();
        assertEquals(View.GONE, button.getVisibility());
        banner.performClick(); // count 0: counted, button stays hidden, nothing stored
        assertEquals(1, Constants.pendingCount);
        assertFalse(store.getBannerBlock());
        banner.performClick(); // count 1: button shown, block stored, count kept
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(store.getBannerBlock());
        assertEquals(1, Constants.pendingCount);

        Constants.pendingCount = 0; // the stored block alone shows it on creation; a tap below 1 hides it
        open();
        assertEquals(View.VISIBLE, button.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, button.getVisibility());
        // The tap that hid the button was still counted, so the count is 1 again when the screen
        // is next made.
        assertEquals(1, Constants.pendingCount);

        store.setBannerBlock(false); // a count of 1 forces it visible on creation and stores the block
        open();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(store.getBannerBlock());
    }
}
