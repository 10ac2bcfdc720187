/*
 * Covers login against the backend: a wrong password, a network failure, success with a stale
 * token, and the back-press confirm dialog. It also covers the order of the input checks on the
 * login and sign-up screens. says() reads the confirm dialog's text from the static
 * DialogUtils.messageText, so each check runs synchronously without a backend.
 */
package com.lanrilin.cashland.activity;

import static com.lanrilin.cashland.TestSupport.await;
import static com.lanrilin.cashland.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login against the backend; the validation of the login and sign-up screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logIn() throws Exception {
        TestSupport.signUp("7100000001", "");
        // logIn returns after any toast, so a refusal comes back with the screen still open.
        LoginActivity wrong = TestSupport.logIn("7100000001", "nope");
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // The screen is built by hand because TestSupport.logIn calls backend(), which would undo
        // networkDown.
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(offline, R.id.input_username, "7100000001");
        type(offline, R.id.input_password, "secret");
        TestSupport.networkDown();
        offline.findViewById(R.id.login).performClick();
        // The wait is for this exact text, because the earlier refusal already raised a toast.
        await(() -> "change your network".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.backend();
        // The dialog must close on a failed request as well as on an answer.
        assertFalse(offline.progressDialog.isShowing());

        // With a stale token, the login must still succeed after its request is resent.
        TokenHolder.setToken("stale");
        LoginActivity login = TestSupport.logIn("7100000001", "secret");
        // logIn returns once the toast appears, and the screen finishes later, so there is a
        // second wait.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        PreferenceStore store = new PreferenceStore(login);
        assertTrue(store.getLoggedIn());
        assertEquals("7100000001", store.getMobileNo());

        wrong.onBackPressed();
        // btnNo on the back-press dialog leaves the screen finishing, as the next assertion
        // checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(wrong.isFinishing());
    }

    /** Types the mobile and password, clicks login or sign up and returns what the confirm dialog says. */
    private static String says(Activity activity, String mobile, String password) {
        boolean login = activity instanceof LoginActivity;
        // Cleared so that text from an earlier dialog cannot be returned; if no dialog is shown,
        // the return line throws NullPointerException.
        DialogUtils.messageText = null;
        type(activity, login ? R.id.input_username : R.id.input_mobile, mobile);
        type(activity, R.id.input_password, password);
        activity.findViewById(login ? R.id.login : R.id.btn_signup).performClick();
        return DialogUtils.messageText.getText().toString();
    }

    @Test
    public void validation() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Please Enter Mobile_no", says(login, "", "secret"));
        assertEquals("Please Enter valid Mobile_no!", says(login, "abc", "secret"));
        assertEquals("Please Enter Password", says(login, "7100000002", ""));
        // The inputs are valid but grantPhone was not called, so the device-id check is the first
        // one to refuse.
        assertEquals("Not get imei number Please restart your application", says(login, "7100000002", "secret"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Sign-up checks the username before the mobile and password, so valid values for both
        // still give this message.
        assertEquals("Please Enter Username", says(signUp, "7100000002", "secret"));
        type(signUp, R.id.input_username, "someone");
        assertEquals("Please Enter Mobile_no", says(signUp, "", "secret"));
        assertEquals("Please Enter valid Mobile_no!", says(signUp, "abc", "secret"));
        assertEquals("Please Enter Password", says(signUp, "7100000002", ""));

        // With no active network, both screens refuse before sending anything; the message comes
        // from the No_Internet string resource.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String none = login.getString(R.string.No_Internet);
        assertEquals(none, says(login, "7100000002", "secret"));
        assertEquals(none, says(signUp, "7100000002", "secret"));
    }
}
