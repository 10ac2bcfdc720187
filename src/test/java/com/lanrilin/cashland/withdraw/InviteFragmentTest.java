/*
 * Logs in a user, selects MainActivity's tab at index 2, and looks for the stored referral key in
 * two places. The key must appear surrounded by spaces in the code text. It must also appear after
 * "Referral Code", followed by a line break, in the text shared through an ACTION_SEND intent
 * wrapped in a chooser.
 */
package com.lanrilin.cashland.withdraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Invite tab shows the referral key login stored and shares it through an ACTION_SEND chooser. */
@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Test
    public void showsAndSharesTheReferralKey() throws Exception {
        String key = TestSupport.user("9140008141").getReferralKey();
        // A blank key would let both contains checks pass on the spacing alone, so the key must be
        // non-empty first.
        assertFalse(key.isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Idling runs the pending fragment work, so the Invite page's views exist before they are
        // looked up.
        shadowOf(getMainLooper()).idle();
        assertTrue(((TextView) main.findViewById(R.id.codeText)).getText().toString().contains(" " + key + " "));

        main.findViewById(R.id.button1).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code " + key + "\n"));
    }
}
