/*
 * Walks the Paytm withdrawal page from input to submission. pickScreenshot grants the storage
 * permission that the screenshot image asks for and returns a PNG through the GET_CONTENT result.
 * send fills in mobile and amount and presses send. withdraw chains a new user's check-in, a
 * finished task, the screenshot and a withdrawal of 5, then waits for the confirm dialog.
 * sendsRequest checks that the screenshot went out as base64 JPEG and that confirming reopens
 * MainActivity, while refusals checks each guard in the order the page applies them.
 */
package com.lanrilin.cashland.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.MainActivity;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Paytm page sends a withdrawal with its screenshot, and refuses what it must. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawFragmentTest {

    /** Grants the storage permission the page asks for, then picks a PNG in the chooser the grant opens. */
    static void pickScreenshot(WithdrawFragment page) throws Exception {
        // Clicking the screenshot image makes the page request a permission; the request recorded
        // on the activity's shadow supplies the code and names to answer with.
        page.getView().findViewById(R.id.img_rateus).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page.getActivity()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result holds a single GRANTED entry, so it answers a request for one permission.
        page.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 640 by 480 PNG is written to disk so the page has an actual image to read and
        // re-encode.
        File png = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's URI is delivered against the pick intent, just as if the user
        // had chosen that image.
        shadowOf(page.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * Fills both fields through their TextInputLayouts and clicks send. It waits on nothing, so
     * callers must await any backend result themselves.
     */
    static void send(WithdrawFragment page, String mobile, String amount) {
        ((TextInputLayout) page.getView().findViewById(R.id.input_layout_mobile)).getEditText().setText(mobile);
        ((TextInputLayout) page.getView().findViewById(R.id.input_layout_amount)).getEditText().setText(amount);
        page.getView().findViewById(R.id.img_send).performClick();
    }

    /** A new user checks in (5 credited), has done the day's tasks and withdraws 5 to 9876543210. */
    static WithdrawFragment withdraw(String mobile) throws Exception {
        PreferenceStore store = TestSupport.user(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.checkinview).performClick();
        TestSupport.await(() -> "5".equals(store.getBalance()));
        // A current task of "0" lets the task guard pass; refusals shows that "1" gives Complete
        // Your Task.
        store.setCurrentTask("0");
        WithdrawFragment page = PayoutFragmentTest.page(main, WithdrawFragment.class);
        pickScreenshot(page);
        // The dialog present before sending is remembered, so the wait needs a new dialog carrying
        // the submitted message, not one left over from earlier.
        Dialog before = DialogUtils.confirmDialog;
        send(page, "9876543210", "5");
        TestSupport.await(() -> DialogUtils.confirmDialog != before
                && "Withdrawal request submitted".equals(DialogUtils.messageText.getText().toString()));
        return page;
    }

    @Test
    public void sendsRequest() throws Exception {
        WithdrawFragment page = withdraw("9000000702");
        // barcodeBase64 holds the screenshot the page sent; it must decode to JPEG data even
        // though a PNG was picked.
        byte[] jpeg = Base64.decode(page.barcodeBase64, Base64.DEFAULT);
        // The first two bytes are joined into one 16-bit value, each masked with 0xFF because Java
        // bytes are signed. For example, bytes -1 and -40 give 0xFF00 | 0xD8 = 0xFFD8, the JPEG
        // start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertFalse(page.progressDialog.isShowing());
        // Confirming the submitted dialog must return the user to MainActivity.
        DialogUtils.confirmButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusals() throws Exception {
        PreferenceStore store = TestSupport.user("9000000703");
        // A current task of "1" keeps the task guard closed until the screenshot guard has been
        // passed.
        store.setCurrentTask("1");
        WithdrawFragment page = PayoutFragmentTest.page(Robolectric.buildActivity(MainActivity.class).setup().get(), WithdrawFragment.class);
        // Each row gives a mobile, an amount and the message the page shows in the DialogUtils
        // dialog. These field checks come before the screenshot check, since no screenshot has
        // been picked yet.
        String[][] invalid = {{"", "5", "Please Enter Mobile_no"}, {"abc", "5", "Please Enter valid Mobile_no!"},
                {"9876543210", "", "Please Enter Amount"}};
        for (String[] input : invalid) {
            send(page, input[0], input[1]);
            assertEquals(input[2], DialogUtils.messageText.getText().toString());
        }
        send(page, "9876543210", "5");
        // The inputs are valid but there is no screenshot, so the refusal is a toast rather than
        // the dialog.
        assertEquals("Please Upload 5star Review Screenshot", ShadowToast.getTextOfLatestToast());
        pickScreenshot(page);
        send(page, "9876543210", "5");
        assertEquals("Complete Your Task", ShadowToast.getTextOfLatestToast());
        store.setCurrentTask("0");
        send(page, "9876543210", "5");
        // With the task done, the request goes on to the later step and its refusal has to be
        // awaited. This user never checked in, so 5 is more than the balance.
        TestSupport.await(() -> "Amount must be positive and within your balance".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.networkDown();
        send(page, "9876543210", "5");
        // With the network down, the same request fails with the network toast. The backend is
        // restored before the progress dialog is checked.
        TestSupport.await(() -> "change your network".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.backend();
        assertFalse(page.progressDialog.isShowing());
    }
}
