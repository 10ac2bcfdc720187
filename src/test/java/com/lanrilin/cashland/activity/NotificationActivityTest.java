/*
 * Tests NotificationActivity. A new user's only notice is listed once the load finishes, even when
 * the held token is stale. A user id and unique id that match no session send the screen to
 * LoginActivity with a toast. open() waits for the progress dialog to close, which marks the load
 * as answered either way.
 */
package com.lanrilin.cashland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** NOTIFICATION's entries are listed (after a stale token is renewed); an unknown session goes to login. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static NotificationActivity open() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The dialog closes on success and on failure alike, so the callers check the outcome
        // themselves.
        TestSupport.await(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    @Test
    public void listsTheUsersNotices() throws Exception {
        // A user who has just signed up has exactly one notice, the welcome message that carries
        // the username.
        TestSupport.user("5550040021");
        TokenHolder.setToken("stale");
        ListView list = open().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome user 5550040021, your account is registered",
                ((TextView) row.findViewById(R.id.txt_msg)).getText().toString());
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, because the timestamp comes from the
        // backend at sign-up.
        assertTrue(((TextView) row.findViewById(R.id.txt_datetime)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void unknownSessionGoesToLogin() throws Exception {
        TestSupport.backend();
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // No login is done; these ids match no session on the backend.
        store.setUserId("1");
        store.setUniqueId("unknown");
        NotificationActivity activity = open();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Session expired, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
