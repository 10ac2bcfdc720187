/*
 * Tests ChatActivity against the backend. The history loads even when the held token is stale, an
 * empty send only shows a toast, and a sent message is listed as the user's own row with the input
 * cleared. Pushed local broadcasts are listed only while the screen is resumed. A second test
 * sends requests to a dead port and checks that both the load and the send close the progress
 * dialog. The first test switches the default trust off so that only the screen's own pinning
 * reaches the backend, and switches it back at the end.
 */
package com.lanrilin.cashland.activity;

import static com.lanrilin.cashland.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.utils.TokenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat history, send and reload, empty input, messages pushed while the screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The rows as shown: support's on the left, the user's own on the right. */
    private static List<String> rows(ChatActivity chat) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = chat.messageList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            LinearLayout row = (LinearLayout) adapter.getView(i, null, chat.messageList);
            // Masking with END, rather than testing equality, still counts a row as the user's own
            // when its gravity combines END with other flags.
            boolean own = (row.getGravity() & Gravity.END) == Gravity.END;
            rows.add((own ? "me: " : "support: ") + ((TextView) row.findViewById(R.id.txt_msg)).getText());
        }
        return rows;
    }

    private static void push(ChatActivity chat, String message) {
        // The broadcast is sent with the action and extras that the screen's receiver listens for;
        // the message text is what the rows check.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("NOTIFICATION_LOCAL_BROADCAST")
                .putExtra("message", message).putExtra("datetime", "2024-05-01 10:00:00"));
        // The local broadcast is delivered through the main looper, so it is idled before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chat() throws Exception {
        TestSupport.user("7300000001");
        TestSupport.backend().supportSays("7300000001", "How can we help?");
        // A stale token makes the first history request come back refused and be resent, which
        // leaves a second progress dialog that also has to close.
        TokenHolder.setToken("stale");
        TestSupport.distrustBackend(); // the screen pins the backend's certificate itself
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chat = controller.get();
        // The dialog closes only when the history request has been answered.
        await(() -> !chat.progressDialog.isShowing());
        assertEquals(Arrays.asList("support: How can we help?"), rows(chat));
        // getShownDialogs returns every dialog shown in the test, including the one from the
        // refused first attempt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing()); // the dialog of the request answered 9 is gone too
        }

        chat.sendButton.performClick();
        // The toast text includes its surrounding spaces and is compared exactly.
        assertEquals(" Enter Your Problem ", ShadowToast.getTextOfLatestToast());
        chat.messageInput.setText("My payout is late");
        chat.sendButton.performClick();
        // Both conditions are needed: the cleared input and the closed dialog together mark the
        // sent message as answered.
        await(() -> chat.messageInput.length() == 0 && !chat.progressDialog.isShowing());
        assertEquals(Arrays.asList("support: How can we help?", "me: My payout is late"), rows(chat));

        controller.pause();
        // "not in front" is missing from the list below, so a message that arrives while the
        // screen is paused is dropped and not added on resume.
        push(chat, "not in front");
        controller.resume();
        push(chat, "Paid today");
        assertEquals(Arrays.asList("support: How can we help?", "me: My payout is late", "support: Paid today"), rows(chat));
        // This line is skipped if an assertion above fails, but the next backend() call also
        // reinstalls the factory.
        TestSupport.trustBackend();
    }

    @Test
    public void networkErrorsCloseTheDialog() throws Exception {
        TestSupport.user("7300000002");
        // The network is taken down before the screen is built, so the history load fails as well
        // as the send.
        TestSupport.networkDown();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        await(() -> !chat.progressDialog.isShowing());
        chat.messageInput.setText("Hello");
        chat.sendButton.performClick();
        await(() -> !chat.progressDialog.isShowing());
        // The proxy port is restored before the assertion, so a failing assertion does not leave
        // the network down for the tests that run later.
        TestSupport.backend();
        assertEquals("change your network", ShadowToast.getTextOfLatestToast());
    }
}
