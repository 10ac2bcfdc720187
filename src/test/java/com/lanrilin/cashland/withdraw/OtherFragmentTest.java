/*
 * Opens MainActivity on its tab at index 3 and clicks through the Other page's items in turn,
 * checking what each one does. The version label must read version 1.0, and privacy must start a
 * view intent for the privacy page. The rating dialog must close when No is pressed. Feedback must
 * open a mail chooser addressed to the app's email string resource, and help must open
 * ChatActivity.
 */
package com.lanrilin.cashland.withdraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.activity.ChatActivity;
import com.lanrilin.cashland.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Other tab's version text, privacy link, rating dialog, feedback e-mail and help. */
@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {

    @Test
    public void versionPrivacyRatingFeedbackAndHelp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        // Idling runs the tab switch, so the Other page's views exist before they are found by id.
        shadowOf(getMainLooper()).idle();
        // One shadow is reused because each getNextStartedActivity call consumes the intent
        // started by the click just before it.
        ShadowActivity shadow = shadowOf(main);
        assertEquals("version 1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());

        main.findViewById(R.id.privacy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://privacy-host.example/privacy/", privacy.getDataString());

        main.findViewById(R.id.how).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNull(rating.findViewById(R.id.btnYes)); // rating_dialog1, not the login screen's rating_dialog
        rating.findViewById(R.id.btnNo).performClick();
        // Pressing No must dismiss the dialog.
        assertFalse(rating.isShowing());

        main.findViewById(R.id.tour).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The rfc822 type limits the chooser to mail apps, and EXTRA_EMAIL must hold exactly the
        // one address from R.string.email.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{main.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        main.findViewById(R.id.help).performClick();
        assertEquals(ChatActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
