/*
 * Tests TodayTaskActivity's impression, click and install credits against the shared backend. Each
 * credit restarts the screen, and reopened() waits for that restart and the new TASK answer. The
 * backend's totals and timer are saved before each test and restored after it, because every test
 * class shares the same backend. Tests that set a total to 0 skip that kind of work, so the next
 * kind is what gets tested. The held token is made stale at chosen moments to check that each
 * request is resent as the same kind of work.
 */
package com.lanrilin.cashland.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.TokenHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.Backend;

/** Today's tasks against the backend stand-in, through the interstitial stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodayTaskActivityTest {

    private Backend backend;
    /**
     * The backend's values from before the test, written back by restore().
     */
    private int impressions, clicks;
    private long timer;

    @Before
    public void keep() throws Exception {
        backend = TestSupport.backend();
        impressions = backend.impressionTotal;
        clicks = backend.clickTotal;
        timer = backend.timer;
        // A short away time of 200 ms keeps the click and install waits brief.
        backend.timer = 200;
    }

    @After
    public void restore() {
        // Restored so that the zeroed totals do not reach other tests.
        backend.impressionTotal = impressions;
        backend.clickTotal = clicks;
        backend.timer = timer;
    }

    private static void user(String mobile) throws Exception {
        TestSupport.user(mobile);
        // Clears the activities started during sign-up and login, so started() sees only what this
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static String text(TodayTaskActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen, once the TASK answer is shown. */
    private static ActivityController<TodayTaskActivity> open() throws Exception {
        ActivityController<TodayTaskActivity> screen = Robolectric.buildActivity(TodayTaskActivity.class).setup();
        // The install count is empty until the TASK answer is shown.
        TestSupport.await(() -> text(screen.get(), R.id.txt_remain_install).length() > 0);
        return screen;
    }

    private static String started() throws Exception {
        Intent[] next = new Intent[1];
        // The intent is kept through the array because the lambda can only assign to an element.
        TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** The screen a credit reopens. */
    private static TodayTaskActivity reopened() throws Exception {
        assertEquals(TodayTaskActivity.class.getName(), started());
        return open().get();
    }

    /** Start, the interstitial from the instruction text, and a tap on it: the user leaves the app. */
    private static TodayTaskActivity tapAd(TodayTaskActivity screen) {
        screen.findViewById(R.id.img_start).performClick();
        assertTrue(screen.findViewById(R.id.txt_instruction).isShown());
        // Clicking the instruction text opens the ad dialog; its content's first child is clicked
        // as the tap on the ad.
        screen.findViewById(R.id.txt_instruction).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        return screen;
    }

    /** Totals and what remains, also when the load meets a stale token (after a cold start the app holds none);
     *  an impression is credited once timer1 has passed. */
    @Test
    public void impressionIsCreditedAfterTheWait() throws Exception {
        user("6105550101");
        // An empty token, like the one the app holds after a cold start.
        TokenHolder.setToken("");
        TodayTaskActivity screen = open().get();
        assertEquals(String.valueOf(backend.impressionTotal), text(screen, R.id.txt_impression));
        assertEquals(String.valueOf(backend.clickTotal), text(screen, R.id.txt_remain_click));
        screen.findViewById(R.id.img_start).performClick();
        // The looper clock is moved on by timer1, so that the delayed impression credit runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(backend.timer1));
        // One impression is credited, so the remaining count is the total minus 1.
        assertEquals(String.valueOf(backend.impressionTotal - 1), text(reopened(), R.id.txt_remain_impression));
    }

    /** Closing the ad before the away time is up credits nothing; staying away `timer` ms credits a click.
     *  The away time is the one stored by an earlier visit to the screen. */
    @Test
    public void clickIsCreditedAfterTimeAwayAndClosingTheAdFirstCancels() throws Exception {
        // With no impressions to do, the ad taps below count as click work.
        backend.impressionTotal = 0;
        user("6105550102");
        // The first visit stores the away time; the screen used below is a second one.
        open();
        tapAd(open().get());
        // Closing the ad before the away time is up must stop the credit.
        ShadowDialog.getLatestDialog().dismiss();
        // The test waits three times the away time, then checks that no credit restarted the
        // screen.
        long end = System.currentTimeMillis() + 3 * backend.timer;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapAd(open().get());
        assertEquals(String.valueOf(backend.clickTotal - 1), text(reopened(), R.id.txt_remain_click));
    }

    /** Click work answered 9 (stale token) is resent as click work, not as impression work. */
    @Test
    public void clickWorkResentAfterStaleTokenCountsAClick() throws Exception {
        backend.impressionTotal = 0;
        user("6105550104");
        open();
        tapAd(open().get());
        // The token is made stale after the tap, so the click credit meets it and is resent.
        TokenHolder.setToken("stale");
        assertEquals(String.valueOf(backend.clickTotal - 1), text(reopened(), R.id.txt_remain_click));
    }

    /** Two screens loading at once with a stale token: the load whose resend meets the other's new token is
     *  answered 9 twice and loads on the third try. */
    @Test
    public void taskLoadAnsweredStaleTwiceLoadsOnTheThirdTry() throws Exception {
        user("6105550105");
        TokenHolder.setToken("stale");
        TodayTaskActivity first, second;
        synchronized (backend) { // the backend answers both loads only once both have reached it
            first = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
            second = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
            // The backend is held locked for 500 ms, so both loads reach it before either is
            // answered.
            Thread.sleep(500);
        }
        TestSupport.await(() -> text(first, R.id.txt_remain_install).length() > 0
                && text(second, R.id.txt_remain_install).length() > 0);
    }

    /** Back from the interstitial with no new launcher app: dump 0 and MainActivity, once; with one (the work meeting
     *  a stale token is resent as it was) the install is credited, and the screen left behind shows the
     *  "completed" dialog. */
    @Test
    public void installIsCreditedWhenANewLauncherAppIsFoundOnReturn() throws Exception {
        backend.impressionTotal = 0;
        // With no impressions or clicks left, only install work remains.
        backend.clickTotal = 0;
        user("6105550103");
        ActivityController<TodayTaskActivity> screen = open();
        tapAd(screen.get());
        // The token is kept so the test can see when the dump-0 request has been answered and the
        // token rotated.
        String token = TokenHolder.getToken();
        // A pause and resume act as the return from the ad; with no new launcher app, the screen
        // starts MainActivity.
        screen.pause().resume();
        assertEquals(MainActivity.class.getName(), started());
        TestSupport.await(() -> !token.equals(TokenHolder.getToken()));
        screen.pause().resume();
        // A second return starts nothing, so the dump happens only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ComponentName game = new ComponentName("org.example.game", "org.example.game.Play");
        ShadowPackageManager packages = shadowOf(screen.get().getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A new app with a launcher activity is registered, so the next return finds it.
        packages.addIntentFilterForActivity(game, launcher);
        // Made stale so that the install credit is resent as it was.
        TokenHolder.setToken("stale");
        screen.pause().resume();
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally so that other tests see the real SDK level even if the assertion
        // fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18); // the credit's answer on an older device
        try {
            assertEquals(TodayTaskActivity.class.getName(), started());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        TodayTaskActivity done = open().get();
        assertEquals("0", text(done, R.id.txt_remain_install));
        // With no installs remaining, the start button is hidden.
        assertEquals(View.GONE, done.findViewById(R.id.img_start).getVisibility());

        // The start button on the screen left behind opens the "completed" dialog, as the next
        // lines check.
        screen.get().findViewById(R.id.img_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your Today's Task Completed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
