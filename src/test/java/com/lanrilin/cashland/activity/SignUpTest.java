/*
 * Tests sign-up. The login screen's link opens SignUpActivity, a sign-up with a referral key shows
 * a success toast and raises the referrer's count, and a second sign-up with the same mobile is
 * refused with the screen left open.
 */
package com.lanrilin.cashland.activity;

import static com.lanrilin.cashland.TestSupport.await;
import static com.lanrilin.cashland.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the login screen against the backend; a referral counts for the referrer. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The text link on the login screen starts SignUpActivity.
        login.findViewById(R.id.tvsignup).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        String key = TestSupport.user("7200000001").getReferralKey();
        SignUpActivity signUp = TestSupport.signUp("7200000002", key); // returns once finished, back to login
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        // The referrer logs in again so that the stored referral count is refreshed.
        TestSupport.logIn("7200000001", "secret");
        // Reads the values that this login stored.
        assertEquals("1", new PreferenceStore(signUp).getReferralCount());

        // Built by hand because TestSupport.signUp waits for the screen to finish, which a refusal
        // never does.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(again, R.id.input_username, "again");
        type(again, R.id.input_mobile, "7200000002");
        type(again, R.id.input_password, "secret");
        again.findViewById(R.id.btn_signup).performClick();
        await(() -> !again.progressDialog.isShowing());
        assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
