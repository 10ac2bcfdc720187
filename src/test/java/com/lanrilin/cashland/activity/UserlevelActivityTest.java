/*
 * Checks the referral screen in two stages against the test backend. A freshly created user opens
 * UserlevelActivity and sees only the no-user text. A second user then signs up with the first
 * one's referral key, and a new UserlevelActivity must list exactly that one user. The certificate
 * is distrusted while the list loads, so the rows have to arrive over the screen's own pinned
 * connection.
 */
package com.lanrilin.cashland.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DOWNLINE lists the users who signed up with this user's referral key; none yet says so. */
@RunWith(RobolectricTestRunner.class)
public class UserlevelActivityTest {

    @Test
    public void listsUsersWhoJoinedWithTheReferralKey() throws Exception {
        PreferenceStore store = TestSupport.user("5550040031");
        UserlevelActivity empty = Robolectric.buildActivity(UserlevelActivity.class).setup().get();
        // This activity is built before any signup, so the empty-state text is the only outcome
        // the screen can reach.
        TestSupport.await(() -> empty.findViewById(R.id.txt_no_user).getVisibility() == View.VISIBLE);

        TestSupport.signUp("5550040032", store.getReferralKey());
        TestSupport.distrustBackend(); // the screen pins the backend's certificate itself
        UserlevelActivity activity = Robolectric.buildActivity(UserlevelActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        TestSupport.await(() -> list.getAdapter() != null);
        // Trust is restored as soon as the adapter appears, so the assertions and everything after
        // them run against the normal backend.
        TestSupport.trustBackend();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_user).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's three texts are joined with spaces: the new user's name, its number, and a
        // referral count of 0, since nobody has used its own key yet.
        assertEquals("user 5550040032 5550040032 0", ((TextView) row.findViewById(R.id.txt_username)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_mobile)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_referral_count)).getText());
    }
}
