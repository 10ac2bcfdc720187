/*
 * Checks that MainActivity's tab bar swaps the fragment in main_container to the one for each
 * selected tab, in the order Home, Payout, Invite, Other.
 */
package com.lanrilin.cashland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.withdraw.HomeFragment;
import com.lanrilin.cashland.withdraw.InviteFragment;
import com.lanrilin.cashland.withdraw.OtherFragment;
import com.lanrilin.cashland.withdraw.PayoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen shows Home first and each tab's fragment when its tab is selected. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        // Any request the main screen sends goes to the local backend, not the real network.
        TestSupport.backend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        Class<?>[] fragments = {HomeFragment.class, PayoutFragment.class, InviteFragment.class, OtherFragment.class};
        // The sequence ends on tab 0 again, so returning to a tab shown before is covered. The tab
        // index also indexes the fragments array.
        for (int tab : new int[] {0, 1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            // The fragment transaction is committed on the main looper, so it is idled before the
            // container is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[tab], activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        }
    }
}
