/*
 * Starts the Firebase services the way the system does, through Robolectric's service controller,
 * and checks their effects on the rest of the app. A pushed message must post a notification that
 * opens SplashActivity and must also land in a ChatActivity that is already open. A token refresh
 * must be broadcast locally and saved under regId in the ah_firebase preferences, and it must
 * later travel in the body of the login_ix request. After each service call the main looper is
 * idled, so that work posted to the main thread has run before anything is asserted.
 */
package com.lanrilin.cashland.serviceapi;

import static com.lanrilin.cashland.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.TestSupport;
import com.lanrilin.cashland.activity.ChatActivity;
import com.lanrilin.cashland.activity.SplashActivity;
import com.lanrilin.cashland.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A pushed message and a refreshed token, through the services as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    @Test
    public void pushedMessage() throws Exception {
        TestSupport.user("7400000001");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Chat with no messages shows the no-message toast; waiting for that toast means the
        // screen's first load finished before the push arrives.
        await(() -> "No Message Found".equals(ShadowToast.getTextOfLatestToast()));

        Intent push = new Intent().putExtra("message", "Withdrawal paid").putExtra("datetime", "2024-05-01 10:00:00");
        // The push reaches the service as an intent with message and datetime extras, handed to
        // onStartCommand through startCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 0 is read, so the service is expected to post under that id.
        Notification notification = shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Withdrawal paid", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ListView list = chat.findViewById(R.id.lvMessage);
        // The open chat shows the message without being reopened, and row 0 holds it under the msg
        // key.
        assertEquals("Withdrawal paid", ((Map<?, ?>) list.getAdapter().getItem(0)).get("msg"));
    }

    @Test
    public void tokenRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected token is read back from FirebaseInstanceId after the service ran, so the
        // broadcast and the stored value must both match whatever token it returned.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Comparing the list's string form checks two things at once: exactly one broadcast
        // arrived, and it carried the token.
        assertEquals("[" + token + "]", broadcast.toString());
        assertEquals(token, app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));

        List<Request<?>> queued = new ArrayList<>();
        // The listener is registered before the login so the request is captured when it is
        // queued. Only requests whose URL ends in /login_ix are kept.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/login_ix")) {
                queued.add(request);
            }
        });
        TestSupport.user("7400000002");
        // Creating the user is what queued the login request; its form body must contain the saved
        // token as the token field.
        assertTrue(new String(queued.get(0).getBody()).contains("token=" + token));
    }
}
