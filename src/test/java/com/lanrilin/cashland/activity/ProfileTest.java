/*
 * Tests ProfileActivity and BalanceReportActivity. The profile must show exactly what login
 * stored, including a referral count raised by a second user, and its button must start the
 * report. The report test earns 5 by a check-in, withdraws 2 through a direct Volley request, and
 * reads total, withdrawal and balance. The report pins the backend's certificate itself, so the
 * default trust is switched off while it loads.
 */
package com.lanrilin.cashland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The profile shows what login stored and opens the balance report, which shows BALANCE. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The texts come back in the order of the ids given, so they line up with the expected list.
     */
    private static List<String> texts(Activity activity, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) activity.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    @Test
    public void profileShowsLoginAndOpensBalanceReport() throws Exception {
        PreferenceStore store = TestSupport.user("5550040011");
        // The second user signs up with the first user's key, so the first user's referral count
        // becomes 1.
        TestSupport.signUp("5550040012", store.getReferralKey());
        // Logging in again refreshes the stored profile with the new referral count; the existing
        // store object reads the same preferences.
        TestSupport.logIn("5550040011", "secret");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The expected values are a referral count of "1" and a balance of "0", because no
        // check-in has been made.
        assertEquals(Arrays.asList("user 5550040011", "5550040011", store.getReferralKey(), "1", "0", store.getDate()),
                texts(profile, R.id.txt_name, R.id.txt_mobile, R.id.txt_referral_key, R.id.txt_referral_count,
                        R.id.txt_balance, R.id.txt_date));
        profile.findViewById(R.id.btn_balance_report).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(BalanceReportActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void balanceReportShowsTotalWithdrawalAndBalance() throws Exception {
        PreferenceStore store = TestSupport.user("5550040013");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.checkinview).performClick();
        // The check-in answer stores the balance as "5", which is the total the report shows
        // below.
        TestSupport.await(() -> store.getBalance().equals("5"));
        // a withdrawal of 2, so that total, withdrawal and balance all differ
        Map<String, String> params = new HashMap<>();
        params.put(Constants.USER_ID, store.getUserId());
        params.put(Constants.UNIQUE_ID, store.getUniqueId());
        params.put("amount", "2");
        // An array, so that the lambda can set the flag.
        boolean[] done = {false};
        // The error listener is null, so if the request fails, done stays false and the wait below
        // times out.
        AppController.getInstance().addToRequestQueue(new AuthJsonRequest(Request.Method.POST, Constants.PAYTM_REQUEST,
                params, response -> done[0] = true, null), "test");
        TestSupport.await(() -> done[0]);
        TestSupport.distrustBackend(); // the report pins the backend's certificate itself
        BalanceReportActivity report = Robolectric.buildActivity(BalanceReportActivity.class).setup().get();
        // the withdrawal rotated the token, so the report's first request is answered 9 and resent
        TestSupport.await(() -> !texts(report, R.id.txt_total).get(0).isEmpty());
        TestSupport.trustBackend();
        // The total of 5 minus the withdrawal of 2 gives the balance of 3.
        assertEquals(Arrays.asList("5", "2", "3"), texts(report, R.id.txt_total, R.id.txt_withdrawpay, R.id.txt_balance));

        TestSupport.networkDown();
        BalanceReportActivity offline = Robolectric.buildActivity(BalanceReportActivity.class).setup().get();
        // On a network failure, the report's dialog must still close.
        TestSupport.await(() -> !offline.progressDialog.isShowing());
        // Restores the real proxy port for the tests that run later.
        TestSupport.backend();
    }
}
