/*
 * Checks WithdrawHistoryFragment on the Payout tab. After one withdrawal made through the Paytm
 * page, a fresh MainActivity must list exactly one row showing mobile, amount, Pending status and
 * a date. The list must still hold one row after the fragment is detached and attached again. A
 * user with no withdrawals gets the no-withdraw text and a hidden list. The history helper waits
 * for whichever of these two end states the page's load reaches.
 */
package com.lanrilin.cashland.withdraw;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history page lists the user's withdrawals, or says there are none. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawHistoryFragmentTest {

    /**
     * Waits until either the empty text is visible or the list has an adapter. The view is fetched
     * before waiting, so the helper must be called again once the fragment has made a new view.
     */
    private static View history(WithdrawHistoryFragment fragment) throws Exception {
        View page = fragment.getView();
        TestSupport.await(() -> page.findViewById(R.id.txt_no_withdraw).getVisibility() == View.VISIBLE
                || ((ListView) page.findViewById(R.id.listview)).getAdapter() != null);
        return page;
    }

    @Test
    public void listsWithdrawals() throws Exception {
        WithdrawFragmentTest.withdraw("9000000704");
        // This MainActivity is built after the withdrawal, so its history page loads with the
        // request already made.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WithdrawHistoryFragment fragment = PayoutFragmentTest.page(main, WithdrawHistoryFragment.class);
        ListView list = history(fragment).findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9876543210 5 Pending", ((TextView) row.findViewById(R.id.txt_mobile)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_amount)).getText() + " " + ((TextView) row.findViewById(R.id.txt_status)).getText());
        // Only the date's length is checked, 19 characters, since its value depends on when the
        // test runs.
        assertEquals(19, ((TextView) row.findViewById(R.id.txt_date)).getText().length());
        // Detached and attached again, the page makes its view again and lists the withdrawal once
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // commitNow runs each transaction immediately, so the attach starts from a completed
        // detach and the page builds its view again.
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(1, ((ListView) history(fragment).findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void noneSaysSo() throws Exception {
        TestSupport.user("9000000705");
        View page = history(PayoutFragmentTest.page(Robolectric.buildActivity(MainActivity.class).setup().get(), WithdrawHistoryFragment.class));
        // The helper returned because the empty text showed, and the list must be GONE alongside
        // it.
        assertEquals(View.GONE, page.findViewById(R.id.listview).getVisibility());
    }
}
