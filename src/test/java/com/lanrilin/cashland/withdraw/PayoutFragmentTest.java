/*
 * Verifies MainActivity's Payout tab at index 1. It holds a nested TabLayout titled Paytm and
 * WithDraw History, a two-dot CircleIndicator, and a ViewPager whose page follows the selected
 * tab. The static page helper is reused by the withdraw and history tests to reach either page of
 * a freshly built MainActivity.
 */
package com.lanrilin.cashland.withdraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.relex.circleindicator.CircleIndicator;

/** MainActivity's Payout tab shows the Paytm and history pages, each tab selecting its page. */
@RunWith(RobolectricTestRunner.class)
public class PayoutFragmentTest {

    /** The Payout tab's page of the given type in a MainActivity. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // Selecting the tab only queues the fragment work; idling runs it, so the pages are
        // attached before the search.
        shadowOf(getMainLooper()).idle();
        // The first attached fragment of the requested type is returned. If none is found, the tab
        // never showed that page, and the helper fails naming the missing type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void tabsSelectPages() throws Exception {
        TestSupport.user("9000000701");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawFragment paytm = page(main, WithdrawFragment.class);
        // Calling page a second time reselects the same tab, which changes nothing, and picks out
        // the other page.
        WithdrawHistoryFragment history = page(main, WithdrawHistoryFragment.class);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals("Paytm", tabs.getTabAt(0).getText().toString());
        assertEquals("WithDraw History", tabs.getTabAt(1).getText().toString());
        // The indicator has one dot for each of the two pages.
        assertEquals(2, ((CircleIndicator) main.findViewById(R.id.indicator)).getChildCount());
        tabs.getTabAt(1).select();
        // assertSame requires the adapter to hand back the very fragment already made for the
        // current index, which proves the tab moved the pager to that page.
        assertSame(history, pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()));
        tabs.getTabAt(0).select();
        assertSame(paytm, pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()));
    }
}
