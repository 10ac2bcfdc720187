/*
 * Checks the home screen of MainActivity. Each tile starts its own activity, and the review tile
 * opens the store page. The check-in tile calls the backend, credits 5 once per day per user and
 * stores the new balance in PreferenceStore. A second click on the same day is refused with a
 * toast, and a network failure shows the network toast and dismisses the progress dialog. Every
 * check-in test creates a different user, so one test's check-in cannot cause another test's
 * refusal.
 */
package com.lanrilin.cashland.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.ChatActivity;
import com.lanrilin.cashland.activity.MainActivity;
import com.lanrilin.cashland.activity.NotificationActivity;
import com.lanrilin.cashland.activity.ProfileActivity;
import com.lanrilin.cashland.activity.TodayTaskActivity;
import com.lanrilin.cashland.activity.UserlevelActivity;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tiles open their screens; check-in credits the day once and stores the new balance. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Builds a fully set-up MainActivity, so each test starts with the home tab's views in place.
     */
    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity activity = home();
        // The two arrays are parallel: tile i must open screens[i].
        int[] tiles = {R.id.profilell, R.id.Taskll, R.id.userlevel, R.id.chatll, R.id.notification};
        Class<?>[] screens = {ProfileActivity.class, TodayTaskActivity.class, UserlevelActivity.class,
                ChatActivity.class, NotificationActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each step of the loop sees
            // only the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.reviewTask).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.lanrilin.cashland", review.getDataString());
    }

    @Test
    public void checkInCreditsAndStoresBalance() throws Exception {
        PreferenceStore store = TestSupport.user("5550040001");
        home().findViewById(R.id.checkinview).performClick();
        // The balance is compared as the string 5. Waiting on it ties the assertion to the backend
        // reply rather than to the click.
        TestSupport.await(() -> store.getBalance().equals("5"));
        assertEquals("Check-in done, 5 credited", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondCheckInOnTheSameDayIsRefused() throws Exception {
        PreferenceStore store = TestSupport.user("5550040002");
        View checkIn = home().findViewById(R.id.checkinview);
        checkIn.performClick();
        TestSupport.await(() -> store.getBalance().equals("5"));
        // The second click reuses the same screen and user, so the refusal can only come from the
        // day already being credited.
        checkIn.performClick();
        TestSupport.await(() -> "You have already checked in today".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A check-in that fails on the network hides its progress dialog. */
    @Test
    public void failedCheckInHidesProgress() throws Exception {
        TestSupport.user("5550040003");
        MainActivity activity = home();
        // The network goes down only after the screen is built, so the only thing that fails is
        // the check-in request.
        TestSupport.networkDown();
        activity.findViewById(R.id.checkinview).performClick();
        TestSupport.await(() -> "change your network".equals(ShadowToast.getTextOfLatestToast()));
        // The backend is restored before the dialog check; the latest dialog at that point is the
        // progress dialog the check-in opened.
        TestSupport.backend();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
